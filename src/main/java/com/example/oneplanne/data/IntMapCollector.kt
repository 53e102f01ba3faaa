/*
 * A collector of Ints that passes each emitted value on to downstream unchanged.
 */
package com.example.oneplanne.data

import kotlinx.coroutines.flow.FlowCollector

class IntMapCollector(
    private val downstream: FlowCollector<Int>
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        downstream.emit(value)
    }
}
