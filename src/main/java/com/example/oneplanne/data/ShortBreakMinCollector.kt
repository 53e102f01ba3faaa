package com.example.oneplanne.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class ShortBreakMinCollector(
    private val unsafeFlow: FlowCollector<Int>
) : FlowCollector<Preferences> {
    override suspend fun emit(prefs: Preferences) {
        // Unset reads 5; any stored value is clamped into 1..30, so 45 emits 30.
        unsafeFlow.emit((prefs[UserPreferencesRepository.KEY_SHORT_BREAK_MIN] ?: 5).coerceIn(1, 30))
    }
}
