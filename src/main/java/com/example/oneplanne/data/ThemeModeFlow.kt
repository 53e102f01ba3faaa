/*
 * Maps each preferences snapshot to a theme mode and leaves missing-key handling to
 * ThemeMode.fromStorage.
 */
package com.example.oneplanne.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

internal fun Flow<Preferences>.themeModeFlow(): Flow<ThemeMode> = map { prefs ->
    ThemeMode.fromStorage(prefs[UserPreferencesRepository.KEY_THEME])
}
