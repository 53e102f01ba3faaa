/*
 * Renames one task by id inside the task list stored as JSON in the preferences, rewriting the
 * whole list.
 */
package com.example.oneplanne.data

import androidx.datastore.preferences.core.MutablePreferences

private suspend fun MutablePreferences.updateTaskTitleEdit(id: String, trimmed: String) {
    // A missing tasks key is parsed as "[]" rather than failing.
    val tasks = UserPreferencesRepository.parseTasks(get(UserPreferencesRepository.KEY_TASKS) ?: "[]")
    // With no matching id the list is written back as parsed; duplicate ids would all be renamed.
    val current = tasks.map { task ->
        if (task.id == id) task.copy(title = trimmed) else task
    }
    set(UserPreferencesRepository.KEY_TASKS, UserPreferencesRepository.tasksToJson(current))
}
