/*
 * Callback that passes the root's id and its plan date to the view model's moveRootDownOnDate.
 */
package com.example.oneplanne.ui.screens.tasks

import com.example.oneplanne.data.Task

internal class MoveRootDownAction(
    private val viewModel: TasksViewModel,
    private val root: Task
) : () -> Unit {
    override fun invoke() {
        viewModel.moveRootDownOnDate(root.id, root.planDate)
    }
}
