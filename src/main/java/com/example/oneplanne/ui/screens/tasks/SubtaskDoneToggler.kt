/*
 * Maps a subtask's checkbox change to the view model, setting that subtask's done state to the
 * checked value.
 */
package com.example.oneplanne.ui.screens.tasks

import com.example.oneplanne.data.Task

internal class SubtaskDoneToggler(
    private val viewModel: TasksViewModel,
) : (Task, Boolean) -> Unit {
    override operator fun invoke(sub: Task, checked: Boolean) =
        viewModel.setTaskDone(sub.id, checked)
}
