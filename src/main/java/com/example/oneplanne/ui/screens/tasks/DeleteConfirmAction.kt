package com.example.oneplanne.ui.screens.tasks

import androidx.compose.runtime.MutableState

/**
 * Deletes the pending root or sub task, then clears the pending delete.
 */
internal class DeleteConfirmAction(
    private val pending: PendingTaskDelete,
    private val viewModel: TasksViewModel,
    private val pendingDelete: MutableState<PendingTaskDelete?>
) : () -> Unit {
    override fun invoke() {
        when (pending) {
            is PendingTaskDelete.Root -> viewModel.deleteRoot(pending.id)
            is PendingTaskDelete.Sub -> viewModel.deleteTask(pending.id)
        }
        // Cleared only after the delete call; the captured pending value, not this state, decides
        // which task is deleted.
        pendingDelete.value = null
    }
}
