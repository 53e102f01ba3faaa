package com.example.oneplanne.ui.screens.tasks

import androidx.compose.runtime.MutableFloatState

/**
 * Overwrites the drag pointer y on each call, keeping only the latest position.
 */
private class DragPointerYSetter(
    private val activeDragPointerY: MutableFloatState,
) {
    operator fun invoke(y: Float) {
        activeDragPointerY.floatValue = y
    }
}
