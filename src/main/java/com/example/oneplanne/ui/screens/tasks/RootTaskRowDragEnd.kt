/*
 * End handler for a root task row drag that resets the accumulated offset and the dragging flag,
 * then switches drag mode off.
 */
package com.example.oneplanne.ui.screens.tasks

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState

internal class RootTaskRowDragEnd(
    private val onDragModeChange: (Boolean) -> Unit,
    private val onDragPointerYInList: (Float) -> Unit,
    private val dragAccumulatedY: MutableFloatState,
    private val isDragging: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        dragAccumulatedY.floatValue = 0f
        isDragging.value = false
        onDragModeChange(false)
        // Float.NaN stands in for the pointer Y now that no drag is active.
        onDragPointerYInList(Float.NaN)
    }
}
