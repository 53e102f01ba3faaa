/*
 * Replaces the stored task list wholesale with the given tasks and leaves the active-task key
 * untouched.
 */
package com.example.oneplanne.data

import androidx.datastore.preferences.core.MutablePreferences

internal fun importTasksReplaceAllInPreferences(prefs: MutablePreferences, tasks: List<Task>) {
    prefs[UserPreferencesRepository.KEY_TASKS] = UserPreferencesRepository.tasksToJson(tasks)
}
