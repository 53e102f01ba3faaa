/*
 * Reorders one subtask among the children of rootId and rewrites the stored task JSON. Children
 * are matched by parentId alone, so plan date plays no part. Their full-list indices act as fixed
 * slots, and after the removeAt/add in the sublist each slot receives its reordered child.
 */
package com.example.oneplanne.data

import androidx.datastore.preferences.core.MutablePreferences
import com.example.oneplanne.data.UserPreferencesRepository.Companion.KEY_TASKS
import com.example.oneplanne.data.UserPreferencesRepository.Companion.parseTasks
import com.example.oneplanne.data.UserPreferencesRepository.Companion.tasksToJson
import kotlin.ranges.coerceIn

/**
 * Reorders one subtask among subtasks that share the same parent [rootId].
 */
internal suspend fun moveSubtaskWithinRoot(
    prefs: MutablePreferences,
    direction: Int,
    rootId: String,
    includeCompleted: Boolean,
    subtaskId: String
) {
    val current = parseTasks(prefs[KEY_TASKS] ?: "[]")
    val subIndices = current.indices.filter { i ->
        val t = current[i]
        t.parentId == rootId && (includeCompleted || !t.done)
    }
    val pos = subIndices.indexOfFirst { current[it].id == subtaskId }
    if (pos < 0) return
    // With three children, pos 2 and direction 2 clamp to 2, which equals pos, so nothing is
    // written.
    val newPos = (direction + pos).coerceIn(0, subIndices.lastIndex)
    if (newPos == pos) return
    val reorderedSubs = subIndices.map { current[it] }.toMutableList()
    val moving = reorderedSubs.removeAt(pos)
    reorderedSubs.add(newPos, moving)
    val updated = current.toMutableList()
    subIndices.forEachIndexed { k, idx -> updated[idx] = reorderedSubs[k] }
    prefs[KEY_TASKS] = tasksToJson(updated)
}
