/*
 * Writes the given vertical pointer position into the shared float state; its body is identical to
 * DragPointerYSetter's.
 */
package com.example.oneplanne.ui.screens.tasks

import androidx.compose.runtime.MutableFloatState

internal class DragPointerYSetterForHandle(
    private val activeDragPointerY: MutableFloatState,
) : (Float) -> Unit {
    override operator fun invoke(y: Float) {
        activeDragPointerY.floatValue = y
    }
}
