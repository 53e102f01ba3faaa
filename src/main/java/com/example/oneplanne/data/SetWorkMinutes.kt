/*
 * Saves the work minute count to preferences without changing it.
 */
package com.example.oneplanne.data

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setWorkMinutes(v: Int) {
    this[UserPreferencesRepository.KEY_WORK_MIN] = v
}
