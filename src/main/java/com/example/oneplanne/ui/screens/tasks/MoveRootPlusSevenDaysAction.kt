/*
 * Turns a no-argument click into the view model's seven-day move for the captured root's id.
 */
package com.example.oneplanne.ui.screens.tasks

import com.example.oneplanne.data.Task

internal class MoveRootPlusSevenDaysAction(
    private val viewModel: TasksViewModel,
    private val root: Task,
) : () -> Unit {
    override operator fun invoke() = viewModel.moveRootPlusSevenDays(root.id)
}
