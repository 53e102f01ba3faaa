/*
 * Maps each Preferences snapshot to a work-session length in minutes, substituting the repository
 * default when unset and clamping the value into the repository's range.
 */
package com.example.oneplanne.data

import androidx.datastore.preferences.core.Preferences
import com.example.oneplanne.data.UserPreferencesRepository.Companion.DEFAULT_WORK_MINUTES
import com.example.oneplanne.data.UserPreferencesRepository.Companion.MAX_WORK_MINUTES
import com.example.oneplanne.data.UserPreferencesRepository.Companion.MIN_WORK_MINUTES
import kotlinx.coroutines.flow.FlowCollector

class WorkMinCollector(
    private val downstream: FlowCollector<Int>
) : FlowCollector<Preferences> {
    override suspend fun emit(prefs: Preferences) {
        // An out-of-range stored value is not rejected: anything above MAX_WORK_MINUTES is emitted
        // as that maximum.
        downstream.emit(
            (prefs[UserPreferencesRepository.KEY_WORK_MIN] ?: DEFAULT_WORK_MINUTES)
                .coerceIn(MIN_WORK_MINUTES, MAX_WORK_MINUTES)
        )
    }
}
