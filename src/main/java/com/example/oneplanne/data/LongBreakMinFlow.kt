/*
 * Adapts a Preferences stream to clamped long-break minutes; each collect starts its own upstream
 * collection, wrapped in a fresh LongBreakMinCollector, emitting once per snapshot.
 */
package com.example.oneplanne.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LongBreakMinFlow(
    private val upstream: Flow<Preferences>
) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        upstream.collect(LongBreakMinCollector(collector))
    }
}
