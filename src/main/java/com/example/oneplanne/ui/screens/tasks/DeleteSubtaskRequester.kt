/*
 * Turns a subtask callback into a delete request by passing only the subtask's id and the shared
 * pending-delete state to requestDeleteSub.
 */
package com.example.oneplanne.ui.screens.tasks

import androidx.compose.runtime.MutableState
import com.example.oneplanne.data.Task

internal class DeleteSubtaskRequester(
    private val pendingDelete: MutableState<PendingTaskDelete?>,
) : (Task) -> Unit {
    override operator fun invoke(sub: Task) = requestDeleteSub(pendingDelete, sub.id)
}
