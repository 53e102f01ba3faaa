/*
 * Adapts a Preferences stream to completed counts; every collect starts its own upstream
 * collection, wrapped in a fresh CompletedCollector.
 */
package com.example.oneplanne.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CompletedFlow(
    private val upstream: Flow<Preferences>
) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        upstream.collect(CompletedCollector(collector))
    }
}
