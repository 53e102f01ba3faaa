/*
 * Maps each Preferences snapshot to the number of sessions before a long break, using the
 * repository default when unset and keeping the value within the repository's bounds.
 */
package com.example.oneplanne.data

import androidx.datastore.preferences.core.Preferences
import com.example.oneplanne.data.UserPreferencesRepository.Companion.DEFAULT_SESSIONS_BEFORE_LONG
import com.example.oneplanne.data.UserPreferencesRepository.Companion.MAX_SESSIONS_BEFORE_LONG
import com.example.oneplanne.data.UserPreferencesRepository.Companion.MIN_SESSIONS_BEFORE_LONG
import kotlinx.coroutines.flow.FlowCollector

class SessionsBeforeLongCollector(
    private val downstream: FlowCollector<Int>
) : FlowCollector<Preferences> {
    override suspend fun emit(prefs: Preferences) {
        // coerceIn runs after the default is chosen, so a stored count above
        // MAX_SESSIONS_BEFORE_LONG is emitted as that maximum.
        downstream.emit(
            (prefs[UserPreferencesRepository.KEY_SESSIONS_BEFORE_LONG] ?: DEFAULT_SESSIONS_BEFORE_LONG)
                .coerceIn(MIN_SESSIONS_BEFORE_LONG, MAX_SESSIONS_BEFORE_LONG)
        )
    }
}
