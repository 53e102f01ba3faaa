package com.example.oneplanne.ui.screens.tasks

import androidx.compose.runtime.MutableState

/**
 * Writes the drag-mode flag, and composables reading this state recompose when it changes.
 */
private class DragModeSetter(
    private val dragModeEnabled: MutableState<Boolean>,
) {
    operator fun invoke(on: Boolean) {
        dragModeEnabled.value = on
    }
}
