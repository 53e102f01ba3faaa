/*
 * Maps each Preferences snapshot to the stored focus seconds as a Long, emitting 0L when the key
 * is absent, with no range check.
 */
package com.example.oneplanne.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class FocusSecCollector(
    private val downstream: FlowCollector<Long>
) : FlowCollector<Preferences> {
    override suspend fun emit(prefs: Preferences) {
        downstream.emit(prefs[UserPreferencesRepository.KEY_FOCUS_SEC] ?: 0L)
    }
}
