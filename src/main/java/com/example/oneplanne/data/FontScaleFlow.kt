/*
 * Turns each preferences snapshot into a font scale, using the default when the key is unset.
 */
package com.example.oneplanne.data

import androidx.datastore.preferences.core.Preferences
import com.example.oneplanne.data.UserPreferencesRepository.Companion.DEFAULT_FONT_SCALE
import com.example.oneplanne.data.UserPreferencesRepository.Companion.MAX_FONT_SCALE
import com.example.oneplanne.data.UserPreferencesRepository.Companion.MIN_FONT_SCALE
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * The default is clamped too, and a stored value above the maximum is emitted as the maximum.
 */
internal fun Flow<Preferences>.fontScaleFlow(): Flow<Float> = map { prefs ->
    (prefs[UserPreferencesRepository.KEY_FONT_SCALE] ?: DEFAULT_FONT_SCALE)
        .coerceIn(MIN_FONT_SCALE, MAX_FONT_SCALE)
}
