/*
 * Moves a subtask down through the view model, passing the captured root's id along with the
 * subtask's id.
 */
package com.example.oneplanne.ui.screens.tasks

import com.example.oneplanne.data.Task

internal class SubtaskMoverDown(
    private val viewModel: TasksViewModel,
    private val root: Task,
) : (Task) -> Unit {
    override operator fun invoke(sub: Task) = viewModel.moveSubtaskDown(root.id, sub.id)
}
