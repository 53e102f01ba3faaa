/*
 * Maps each Preferences snapshot to a short-break length in minutes, falling back to the
 * repository default when unset and clamping it into the repository's allowed range.
 */
package com.example.oneplanne.data

import androidx.datastore.preferences.core.Preferences
import com.example.oneplanne.data.UserPreferencesRepository.Companion.DEFAULT_SHORT_BREAK_MINUTES
import com.example.oneplanne.data.UserPreferencesRepository.Companion.MAX_SHORT_BREAK_MINUTES
import com.example.oneplanne.data.UserPreferencesRepository.Companion.MIN_SHORT_BREAK_MINUTES
import kotlinx.coroutines.flow.FlowCollector

class ShortBreakMinCollector(
    private val downstream: FlowCollector<Int>
) : FlowCollector<Preferences> {
    override suspend fun emit(prefs: Preferences) {
        // coerceIn throws IllegalArgumentException if MIN_SHORT_BREAK_MINUTES exceeds
        // MAX_SHORT_BREAK_MINUTES, so those constants must stay ordered.
        downstream.emit(
            (prefs[UserPreferencesRepository.KEY_SHORT_BREAK_MIN] ?: DEFAULT_SHORT_BREAK_MINUTES)
                .coerceIn(MIN_SHORT_BREAK_MINUTES, MAX_SHORT_BREAK_MINUTES)
        )
    }
}
