/*
 * Stores the given boolean in the shared drag-mode state; its body is identical to
 * DragModeSetter's.
 */
package com.example.oneplanne.ui.screens.tasks

import androidx.compose.runtime.MutableState

internal class DragModeSetterForRootMenu(
    private val dragModeEnabled: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override operator fun invoke(on: Boolean) {
        dragModeEnabled.value = on
    }
}
