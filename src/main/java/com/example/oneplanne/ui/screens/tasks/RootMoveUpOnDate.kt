/*
 * Asks the view model to move the captured root up, passing its id and the plan date of the Task
 * captured at construction.
 */
package com.example.oneplanne.ui.screens.tasks

import com.example.oneplanne.data.Task

internal class RootMoveUpOnDate(
    private val viewModel: TasksViewModel,
    private val root: Task,
) : () -> Unit {
    override operator fun invoke() = viewModel.moveRootUpOnDate(root.id, root.planDate)
}
