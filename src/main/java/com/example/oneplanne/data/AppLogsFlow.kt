/*
 * Maps each preferences snapshot to the parsed app log list, reading a missing key as an empty
 * JSON array.
 */
package com.example.oneplanne.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

internal fun Flow<Preferences>.appLogsFlow(): Flow<List<AppLogEntry>> = map { prefs ->
    UserPreferencesRepository.parseAppLogs(prefs[UserPreferencesRepository.KEY_APP_LOGS] ?: "[]")
}
