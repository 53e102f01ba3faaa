/*
 * Maps each Preferences snapshot to a long-break length in minutes, using the repository default
 * when unset and clamping the result into the repository's minimum-to-maximum range.
 */
package com.example.oneplanne.data

import androidx.datastore.preferences.core.Preferences
import com.example.oneplanne.data.UserPreferencesRepository.Companion.DEFAULT_LONG_BREAK_MINUTES
import com.example.oneplanne.data.UserPreferencesRepository.Companion.MAX_LONG_BREAK_MINUTES
import com.example.oneplanne.data.UserPreferencesRepository.Companion.MIN_LONG_BREAK_MINUTES
import kotlinx.coroutines.flow.FlowCollector

class LongBreakMinCollector(
    private val downstream: FlowCollector<Int>
) : FlowCollector<Preferences> {
    override suspend fun emit(prefs: Preferences) {
        // The clamp applies to stored values and the default alike, so a stored value below
        // MIN_LONG_BREAK_MINUTES is emitted as that minimum.
        downstream.emit(
            (prefs[UserPreferencesRepository.KEY_LONG_BREAK_MIN] ?: DEFAULT_LONG_BREAK_MINUTES)
                .coerceIn(MIN_LONG_BREAK_MINUTES, MAX_LONG_BREAK_MINUTES)
        )
    }
}
