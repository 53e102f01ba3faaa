package com.example.oneplanne.data

import androidx.datastore.preferences.core.MutablePreferences

// Only an existing top-level task can become active; anything else clears the key.
internal fun MutablePreferences.setActiveTaskId(id: String?) {
    // Null and blank ids clear the key without parsing the task list.
    if (id.isNullOrBlank()) {
        this -= UserPreferencesRepository.KEY_ACTIVE_TASK
        return
    }
    // A missing task list parses as empty, so the key is cleared.
    val current = UserPreferencesRepository.parseTasks(this[UserPreferencesRepository.KEY_TASKS] ?: "[]")
    val task = current.find { it.id == id }
    if (task != null && task.parentId == null) {
        this[UserPreferencesRepository.KEY_ACTIVE_TASK] = id
    } else {
        this -= UserPreferencesRepository.KEY_ACTIVE_TASK
    }
}
