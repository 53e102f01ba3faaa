/*
 * Resets the stored app log to an empty JSON array.
 */
package com.example.oneplanne.data

import androidx.datastore.preferences.core.MutablePreferences

internal fun clearAppLogsInPreferences(prefs: MutablePreferences) {
    prefs[UserPreferencesRepository.KEY_APP_LOGS] = "[]"
}
