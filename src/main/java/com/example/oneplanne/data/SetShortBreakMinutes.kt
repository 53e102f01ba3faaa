/*
 * Writes the short break length under KEY_SHORT_BREAK_MIN, replacing any earlier value.
 */
package com.example.oneplanne.data

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setShortBreakMinutes(v: Int) {
    this[UserPreferencesRepository.KEY_SHORT_BREAK_MIN] = v
}
