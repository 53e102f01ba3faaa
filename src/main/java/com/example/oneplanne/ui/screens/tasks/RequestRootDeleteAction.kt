/*
 * Turns a no-argument click into a delete request for the captured root by passing its id and the
 * pending-delete state to requestDeleteRoot.
 */
package com.example.oneplanne.ui.screens.tasks

import androidx.compose.runtime.MutableState
import com.example.oneplanne.data.Task

internal class RequestRootDeleteAction(
    private val root: Task,
    private val pendingDelete: MutableState<PendingTaskDelete?>,
) : () -> Unit {
    override operator fun invoke() = requestDeleteRoot(pendingDelete, root.id)
}
