/*
 * Callback that, when invoked, copies a root task into the shared edit-task state and its title
 * into the edit-title state.
 */
package com.example.oneplanne.ui.screens.tasks

import androidx.compose.runtime.MutableState

import com.example.oneplanne.data.Task

internal class EditRootAction(
    private val root: Task,
    private val rootEditTaskState: MutableState<Task?>,
    private val rootEditTitleState: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        rootEditTaskState.value = root
        rootEditTitleState.value = root.title
    }
}
