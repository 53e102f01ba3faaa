/*
 * Adapts a Preferences stream to clamped short-break minutes; each collect starts its own upstream
 * collection, wrapped in a fresh ShortBreakMinCollector, emitting once per snapshot.
 */
package com.example.oneplanne.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ShortBreakMinFlow(
    private val upstream: Flow<Preferences>
) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        upstream.collect(ShortBreakMinCollector(collector))
    }
}
