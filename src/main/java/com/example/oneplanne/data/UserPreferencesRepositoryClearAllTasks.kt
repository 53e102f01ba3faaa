/*
 * Resets the task list to an empty JSON array and removes the active-task key with it.
 */
package com.example.oneplanne.data

import androidx.datastore.preferences.core.MutablePreferences

internal fun clearAllTasksInPreferences(prefs: MutablePreferences) {
    prefs[UserPreferencesRepository.KEY_TASKS] = "[]"
    prefs.remove(UserPreferencesRepository.KEY_ACTIVE_TASK)
}
