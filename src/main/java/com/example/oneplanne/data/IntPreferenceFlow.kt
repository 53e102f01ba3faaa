/*
 * Wraps an Int flow: every collect runs the source through an IntMapCollector that wraps the
 * caller's collector.
 */
package com.example.oneplanne.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class IntPreferenceFlow(
    private val source: Flow<Int>
) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        source.collect(IntMapCollector(collector))
    }
}
