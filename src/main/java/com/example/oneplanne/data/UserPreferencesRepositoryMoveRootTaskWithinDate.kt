/*
 * Reorders one root task among the root tasks of a plan date and rewrites the stored task JSON. It
 * collects the full-list indices of the matching roots as slots, moves the task within that
 * sublist, and writes the sublist back into the same slots, so every other task keeps its
 * position.
 */
package com.example.oneplanne.data

import androidx.datastore.preferences.core.MutablePreferences
import com.example.oneplanne.data.UserPreferencesRepository.Companion.KEY_TASKS
import com.example.oneplanne.data.UserPreferencesRepository.Companion.parseTasks
import com.example.oneplanne.data.UserPreferencesRepository.Companion.tasksToJson
import java.time.LocalDate
import kotlin.ranges.coerceIn

/**
 * Reorders one root task among root tasks for the given plan date, shifting it by [direction] positions.
 */
internal suspend fun moveRootTaskWithinDate(
    prefs: MutablePreferences,
    direction: Int,
    planDate: LocalDate,
    includeCompleted: Boolean,
    rootId: String
) {
    val current = parseTasks(prefs[KEY_TASKS] ?: "[]")
    val rootIndices = current.indices.filter { i ->
        val t = current[i]
        // Unless includeCompleted is set, done roots are not counted as positions and never move.
        t.parentId == null && t.planDate == planDate && (includeCompleted || !t.done)
    }
    val pos = rootIndices.indexOfFirst { current[it].id == rootId }
    if (pos < 0) return
    // Targets past either end are clamped. With four roots, pos 1 and direction -3 give -2, which
    // becomes 0.
    val newPos = (direction + pos).coerceIn(0, rootIndices.lastIndex)
    if (newPos == pos) return
    val reorderedRoots = rootIndices.map { current[it] }.toMutableList()
    val moving = reorderedRoots.removeAt(pos)
    reorderedRoots.add(newPos, moving)
    val updated = current.toMutableList()
    rootIndices.forEachIndexed { k, idx -> updated[idx] = reorderedRoots[k] }
    prefs[KEY_TASKS] = tasksToJson(updated)
}
