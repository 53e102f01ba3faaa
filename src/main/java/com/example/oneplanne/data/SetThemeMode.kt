/*
 * Stores the theme mode under its enum constant name.
 */
package com.example.oneplanne.data

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setThemeMode(mode: ThemeMode) {
    this[UserPreferencesRepository.KEY_THEME] = mode.name
}
