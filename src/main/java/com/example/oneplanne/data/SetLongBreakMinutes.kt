/*
 * Writes the long break length under KEY_LONG_BREAK_MIN, replacing any earlier value.
 */
package com.example.oneplanne.data

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setLongBreakMinutes(v: Int) {
    this[UserPreferencesRepository.KEY_LONG_BREAK_MIN] = v
}
