package com.example.oneplanne.data

import kotlinx.coroutines.flow.FlowCollector

class IntMapCollector(
    private val unsafeFlow: FlowCollector<Int>
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        unsafeFlow.emit(value)
    }
}
