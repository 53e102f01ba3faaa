package com.example.oneplanne.data

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Меняет флаг выполнения задачи. Для корневой задачи тот же флаг получают и все её подзадачи;
 * для подзадачи родительский флаг не меняется.
 */
internal fun MutablePreferences.setTaskDone(id: String, done: Boolean) {
    val list = UserPreferencesRepository.parseTasks(this[UserPreferencesRepository.KEY_TASKS] ?: "[]")
    val target = list.firstOrNull { it.id == id } ?: return
    val updated = list.map { t ->
        when {
            t.id == id -> t.copy(done = done)
            // Subtasks follow only when the target is a root; marking a subtask leaves its parent
            // and siblings unchanged.
            target.parentId == null && t.parentId == id -> t.copy(done = done)
            else -> t
        }
    }
    this[UserPreferencesRepository.KEY_TASKS] = UserPreferencesRepository.tasksToJson(updated)
}
