/*
 * Stores the float font scale under KEY_FONT_SCALE, replacing any earlier value.
 */
package com.example.oneplanne.data

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setFontScale(v: Float) {
    this[UserPreferencesRepository.KEY_FONT_SCALE] = v
}
