/*
 * Callback that, when invoked, stores the given root task in the shared move state.
 */
package com.example.oneplanne.ui.screens.tasks

import androidx.compose.runtime.MutableState

import com.example.oneplanne.data.Task

internal class MoveRootAction(
    private val root: Task,
    private val rootMoveTaskState: MutableState<Task?>
) : () -> Unit {
    override fun invoke() {
        rootMoveTaskState.value = root
    }
}
