/*
 * Toggles the captured root's expanded state through the view model. The drag flag is read from
 * its state holder on every call rather than captured once, so the check follows the current mode.
 */
package com.example.oneplanne.ui.screens.tasks

import androidx.compose.runtime.MutableState
import com.example.oneplanne.data.Task

internal class RootExpandToggle(
    private val viewModel: TasksViewModel,
    private val root: Task,
    private val dragModeEnabled: MutableState<Boolean>,
) : () -> Unit {
    override operator fun invoke() {
        // Expanding is ignored while drag mode is on.
        if (!dragModeEnabled.value) {
            viewModel.toggleRootExpanded(root.id)
        }
    }
}
