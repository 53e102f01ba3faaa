/*
 * Per-move drag handler for a subtask row that consumes the change, reports the pointer's Y, and
 * converts accumulated vertical movement into whole-row move-down or move-up calls.
 */
package com.example.oneplanne.ui.screens.tasks

import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange

internal class SubtaskRowDragMove(
    private val onDragPointerYInList: (Float) -> Unit,
    private val dragFallbackStepPx: Float,
    private val onDragMoveDown: () -> Unit,
    private val onDragMoveUp: () -> Unit,
    private val rowTopInRootPx: MutableFloatState,
    private val dragAccumulatedY: MutableFloatState,
    private val rowHeightPx: MutableFloatState,
) : (PointerInputChange, Offset) -> Unit {
    override fun invoke(change: PointerInputChange, dragAmount: Offset) {
        change.consume()
        // The row's top offset plus the row-local pointer Y gives the reported position.
        onDragPointerYInList(rowTopInRootPx.floatValue + change.position.y)
        dragAccumulatedY.floatValue = dragAccumulatedY.floatValue + dragAmount.y
        // Falls back to dragFallbackStepPx while the row height is not positive.
        val itemStep = if (rowHeightPx.floatValue > 0f) rowHeightPx.floatValue else dragFallbackStepPx
        val trigger = itemStep * 0.5f
        // Each pass past half a step fires one move and removes a full step: with step 80 and -130
        // accumulated, up fires twice, leaving 30.
        while (dragAccumulatedY.value >= trigger) {
            onDragMoveDown()
            dragAccumulatedY.floatValue = dragAccumulatedY.floatValue - itemStep
        }
        while (dragAccumulatedY.value <= -trigger) {
            onDragMoveUp()
            dragAccumulatedY.floatValue = dragAccumulatedY.floatValue + itemStep
        }
    }
}
