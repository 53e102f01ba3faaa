/*
 * Cancel handler for a root task row drag that zeroes the accumulated offset, clears isDragging,
 * and reports drag mode off.
 */
package com.example.oneplanne.ui.screens.tasks

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState

internal class RootTaskRowDragCancel(
    private val onDragModeChange: (Boolean) -> Unit,
    private val onDragPointerYInList: (Float) -> Unit,
    private val dragAccumulatedY: MutableFloatState,
    private val isDragging: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        dragAccumulatedY.floatValue = 0f
        isDragging.value = false
        onDragModeChange(false)
        // Float.NaN is sent in place of a pointer position, since the cancelled drag has none.
        onDragPointerYInList(Float.NaN)
    }
}
