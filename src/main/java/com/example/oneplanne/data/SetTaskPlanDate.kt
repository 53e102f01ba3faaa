/*
 * Moves one task to a new plan date by rewriting the whole JSON task list inside a preferences
 * edit, while its subtasks keep their own dates.
 */
package com.example.oneplanne.data

import androidx.datastore.preferences.core.MutablePreferences
import java.time.LocalDate

/** Перемещает задачу на другой день и снимает активность, если это была активная корневая задача. */
internal fun MutablePreferences.setTaskPlanDate(id: String, newPlanDate: LocalDate) {
    val list = UserPreferencesRepository.parseTasks(this[UserPreferencesRepository.KEY_TASKS] ?: "[]")
    // An unknown id returns early and leaves preferences untouched.
    val t = list.firstOrNull { it.id == id } ?: return
    val oldActive = this[UserPreferencesRepository.KEY_ACTIVE_TASK]
    val updated = list.map { item ->
        when {
            item.id == id -> item.copy(planDate = newPlanDate)
            else -> item
        }
    }
    this[UserPreferencesRepository.KEY_TASKS] = UserPreferencesRepository.tasksToJson(updated)
    // A moved subtask stays active even if it holds the marker.
    if (t.parentId == null && oldActive == id) {
        this -= UserPreferencesRepository.KEY_ACTIVE_TASK
    }
}
