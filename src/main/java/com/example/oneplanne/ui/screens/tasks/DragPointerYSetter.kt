/*
 * Records a pointer's vertical position by writing the given float into the shared drag pointer Y
 * state.
 */
package com.example.oneplanne.ui.screens.tasks

import androidx.compose.runtime.MutableFloatState

internal class DragPointerYSetter(
    private val activeDragPointerY: MutableFloatState,
) : (Float) -> Unit {
    override operator fun invoke(y: Float) {
        activeDragPointerY.floatValue = y
    }
}
