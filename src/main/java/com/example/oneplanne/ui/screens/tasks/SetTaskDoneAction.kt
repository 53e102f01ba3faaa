/*
 * Boolean callback that passes the root's id and the given done flag to viewModel.setTaskDone.
 */
package com.example.oneplanne.ui.screens.tasks

import com.example.oneplanne.data.Task

internal class SetTaskDoneAction(
    private val viewModel: TasksViewModel,
    private val root: Task
) : (Boolean) -> Unit {
    override fun invoke(done: Boolean) {
        viewModel.setTaskDone(root.id, done)
    }
}
