/*
 * Writes the given flag into the shared drag-mode state, which any reader of that state then sees.
 */
package com.example.oneplanne.ui.screens.tasks

import androidx.compose.runtime.MutableState

internal class DragModeSetter(
    private val dragModeEnabled: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override operator fun invoke(on: Boolean) {
        dragModeEnabled.value = on
    }
}
