/*
 * Saves the accent's name string under KEY_ACCENT in the preferences being edited.
 */
package com.example.oneplanne.data

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setAccentColor(accent: AccentColor) {
    this[UserPreferencesRepository.KEY_ACCENT] = accent.name
}
