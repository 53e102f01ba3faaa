/*
 * Records whether deleting a task should ask first, overwriting the KEY_CONFIRM_DELETE flag.
 */
package com.example.oneplanne.data

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setConfirmTaskDeletion(confirm: Boolean) {
    this[UserPreferencesRepository.KEY_CONFIRM_DELETE] = confirm
}
