package com.example.oneplanne.data

import androidx.datastore.preferences.core.MutablePreferences

// Clears the stored active task unless it still points to an existing top-level task.
internal fun MutablePreferences.repairActiveTaskIdIfInvalid() {
    // A missing or blank id returns early, so a blank stored value stays as is.
    val id = this[UserPreferencesRepository.KEY_ACTIVE_TASK]?.takeIf { it.isNotBlank() } ?: return
    // A missing task list parses as empty, so any stored id is cleared.
    val current = UserPreferencesRepository.parseTasks(this[UserPreferencesRepository.KEY_TASKS] ?: "[]")
    val task = current.find { it.id == id }
    if (task == null || task.parentId != null) {
        this -= UserPreferencesRepository.KEY_ACTIVE_TASK
    }
}
