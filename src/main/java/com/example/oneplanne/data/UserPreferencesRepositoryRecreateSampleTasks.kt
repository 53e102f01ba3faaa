/*
 * Replaces sample data in the stored task list. First it marks roots whose title starts with
 * LEGACY_TEST_PREFIX or appears in SAMPLE_ROOT_TITLES. It then drops those roots, their direct
 * children and any prefixed task before appending buildSampleTaskSet. The active-task key is
 * cleared only if it pointed at a removed task.
 */
package com.example.oneplanne.data

import androidx.datastore.preferences.core.MutablePreferences
import com.example.oneplanne.data.UserPreferencesRepository.Companion.KEY_ACTIVE_TASK
import com.example.oneplanne.data.UserPreferencesRepository.Companion.KEY_TASKS
import com.example.oneplanne.data.UserPreferencesRepository.Companion.LEGACY_TEST_PREFIX
import com.example.oneplanne.data.UserPreferencesRepository.Companion.SAMPLE_ROOT_TITLES
import com.example.oneplanne.data.UserPreferencesRepository.Companion.buildSampleTaskSet
import com.example.oneplanne.data.UserPreferencesRepository.Companion.parseTasks
import com.example.oneplanne.data.UserPreferencesRepository.Companion.tasksToJson

/**
 * Removes "[TEST]" tasks and sample roots (and their children) by title, then appends the current [buildSampleTaskSet].
 */
internal suspend fun recreateSampleTasks(prefs: MutablePreferences) {
    val current = parseTasks(prefs[KEY_TASKS] ?: "[]")
    val sampleRootIds = current
        .filter { t ->
            t.parentId == null &&
                (t.title.startsWith(LEGACY_TEST_PREFIX) || t.title in SAMPLE_ROOT_TITLES)
        }
        .map { it.id }
        .toSet()
    val toRemoveIds = current
        .filter { t ->
            t.title.startsWith(LEGACY_TEST_PREFIX) ||
                t.id in sampleRootIds ||
                (t.parentId != null && t.parentId in sampleRootIds)
        }
        .map { it.id }
        .toSet()
    val keep = current.filter { it.id !in toRemoveIds }.toMutableList()
    keep += buildSampleTaskSet()
    prefs[KEY_TASKS] = tasksToJson(keep)
    prefs[KEY_ACTIVE_TASK]?.let { aid ->
        if (aid in toRemoveIds) prefs -= KEY_ACTIVE_TASK
    }
}
