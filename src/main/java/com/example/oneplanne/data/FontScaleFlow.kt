package com.example.oneplanne.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * A missing key means 1f; a stored 1.5 is read as 1.25.
 */
internal fun Flow<Preferences>.fontScaleFlow(): Flow<Float> = map { prefs ->
    (prefs[UserPreferencesRepository.KEY_FONT_SCALE] ?: 1f).coerceIn(0.85f, 1.25f)
}
