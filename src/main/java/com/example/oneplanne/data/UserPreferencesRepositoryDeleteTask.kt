/*
 * Removes a task and every id collectSubtreeIds returns for it, then rewrites the list and clears
 * the active task if it was among them.
 */
package com.example.oneplanne.data

import androidx.datastore.preferences.core.MutablePreferences

internal fun deleteTaskInPreferences(prefs: MutablePreferences, id: String) {
    val current = UserPreferencesRepository.parseTasks(prefs[UserPreferencesRepository.KEY_TASKS] ?: "[]")
    val toRemove = UserPreferencesRepository.collectSubtreeIds(current, id)
    // An empty id set means nothing matched, so preferences are left untouched.
    if (toRemove.isEmpty()) return
    val newList = current.filter { it.id !in toRemove }
    prefs[UserPreferencesRepository.KEY_TASKS] = UserPreferencesRepository.tasksToJson(newList)
    val active = prefs[UserPreferencesRepository.KEY_ACTIVE_TASK]
    if (active != null && active in toRemove) {
        prefs.remove(UserPreferencesRepository.KEY_ACTIVE_TASK)
    }
}
