/*
 * Maps each Preferences snapshot to the stored completed count, emitting 0 downstream when that
 * key has never been written.
 */
package com.example.oneplanne.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class CompletedCollector(
    private val downstream: FlowCollector<Int>
) : FlowCollector<Preferences> {
    override suspend fun emit(prefs: Preferences) {
        downstream.emit(prefs[UserPreferencesRepository.KEY_COMPLETED] ?: 0)
    }
}
