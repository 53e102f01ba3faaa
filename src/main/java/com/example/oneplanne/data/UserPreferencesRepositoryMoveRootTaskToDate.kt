/*
 * Moves a root task and its direct children to a new plan date within a preferences edit, then
 * rewrites the stored task JSON. Only tasks whose parentId equals the root's id are changed, so
 * deeper descendants keep their old dates. The active-task key is cleared only when it pointed at
 * the moved root.
 */
package com.example.oneplanne.data

import androidx.datastore.preferences.core.MutablePreferences
import com.example.oneplanne.data.UserPreferencesRepository.Companion.KEY_ACTIVE_TASK
import com.example.oneplanne.data.UserPreferencesRepository.Companion.KEY_TASKS
import com.example.oneplanne.data.UserPreferencesRepository.Companion.parseTasks
import com.example.oneplanne.data.UserPreferencesRepository.Companion.tasksToJson
import java.time.LocalDate

/**
 * Moves a root task to a different date (cascading to its children).
 */
internal suspend fun moveRootTaskToDate(
    prefs: MutablePreferences,
    rootId: String,
    newPlanDate: LocalDate
) {
    val current = parseTasks(prefs[KEY_TASKS] ?: "[]")
    // An unknown id, or the id of a subtask, returns before anything is written.
    val root = current.firstOrNull { it.id == rootId && it.parentId == null } ?: return
    val activeId = prefs[KEY_ACTIVE_TASK]
    val updated = current.map { t ->
        when {
            t.id == root.id -> t.copy(planDate = newPlanDate)
            t.parentId == root.id -> t.copy(planDate = newPlanDate)
            else -> t
        }
    }
    prefs[KEY_TASKS] = tasksToJson(updated)
    if (activeId == rootId) prefs -= KEY_ACTIVE_TASK
}
