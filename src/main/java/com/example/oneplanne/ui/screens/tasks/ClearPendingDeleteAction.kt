package com.example.oneplanne.ui.screens.tasks

import androidx.compose.runtime.MutableState

/**
 * Dismisses the delete confirmation without deleting anything.
 */
internal class ClearPendingDeleteAction(
    private val pendingDelete: MutableState<PendingTaskDelete?>
) : () -> Unit {
    override fun invoke() {
        // Null means no delete is pending, which dismisses the confirmation.
        pendingDelete.value = null
    }
}
