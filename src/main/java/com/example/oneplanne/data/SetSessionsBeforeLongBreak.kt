/*
 * Stores the integer session count under KEY_SESSIONS_BEFORE_LONG, overwriting any earlier entry.
 */
package com.example.oneplanne.data

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setSessionsBeforeLongBreak(v: Int) {
    this[UserPreferencesRepository.KEY_SESSIONS_BEFORE_LONG] = v
}
