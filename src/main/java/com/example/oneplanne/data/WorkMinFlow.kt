/*
 * Adapts a Preferences stream to clamped work minutes; each collect starts its own upstream
 * collection through a fresh WorkMinCollector, one emission per snapshot.
 */
package com.example.oneplanne.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class WorkMinFlow(
    private val upstream: Flow<Preferences>
) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        upstream.collect(WorkMinCollector(collector))
    }
}
