/*
 * Adapts a Preferences stream to focus seconds; each collect runs its own upstream collection
 * through a fresh FocusSecCollector, one emission per snapshot.
 */
package com.example.oneplanne.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FocusSecFlow(
    private val upstream: Flow<Preferences>
) : Flow<Long> {
    override suspend fun collect(collector: FlowCollector<Long>) {
        upstream.collect(FocusSecCollector(collector))
    }
}
