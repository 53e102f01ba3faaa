/*
 * Drag-start handler for a subtask row that zeroes the accumulated offset, so moves count from
 * where the drag begins, marks isDragging, and turns drag mode on.
 */
package com.example.oneplanne.ui.screens.tasks

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

internal class SubtaskRowDragStart(
    private val onDragModeChange: (Boolean) -> Unit,
    private val dragAccumulatedY: MutableFloatState,
    private val isDragging: MutableState<Boolean>,
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        dragAccumulatedY.floatValue = 0f
        isDragging.value = true
        onDragModeChange(true)
    }
}
