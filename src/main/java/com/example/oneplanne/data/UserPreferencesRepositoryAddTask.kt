/*
 * Appends a new unfinished task with a random UUID id to the JSON list under KEY_TASKS by parsing,
 * extending and re-serialising the whole list.
 */
package com.example.oneplanne.data

import androidx.datastore.preferences.core.MutablePreferences
import java.time.LocalDate
import java.util.UUID

internal fun addTaskToPreferences(
    prefs: MutablePreferences,
    parentId: String?,
    planDate: LocalDate,
    trimmed: String,
) {
    val current = UserPreferencesRepository.parseTasks(prefs[UserPreferencesRepository.KEY_TASKS] ?: "[]")
    // A subtask is saved only under an existing top-level parent with the same planDate; if any
    // check fails, the function returns without writing.
    if (parentId != null) {
        val p = current.find { it.id == parentId } ?: return
        if (p.parentId != null) return
        if (p.planDate != planDate) return
    }
    val updated = current.toMutableList()
    updated.add(
        Task(
            id = UUID.randomUUID().toString(),
            title = trimmed,
            done = false,
            planDate = planDate,
            parentId = parentId,
        ),
    )
    prefs[UserPreferencesRepository.KEY_TASKS] = UserPreferencesRepository.tasksToJson(updated)
}
