package com.example.oneplanne.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class WorkMinCollector(
    private val unsafeFlow: FlowCollector<Int>
) : FlowCollector<Preferences> {
    override suspend fun emit(prefs: Preferences) {
        // Unset reads 25; a stored 90 emits 60, a stored 2 emits 5.
        unsafeFlow.emit((prefs[UserPreferencesRepository.KEY_WORK_MIN] ?: 25).coerceIn(5, 60))
    }
}
