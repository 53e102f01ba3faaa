/*
 * Sets the KEY_SHOW_COMPLETED_TASKS flag, replacing whatever boolean was stored there before.
 */
package com.example.oneplanne.data

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setShowCompletedTasks(show: Boolean) {
    this[UserPreferencesRepository.KEY_SHOW_COMPLETED_TASKS] = show
}
