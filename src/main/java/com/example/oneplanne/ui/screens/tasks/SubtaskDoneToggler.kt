package com.example.oneplanne.ui.screens.tasks

import com.example.oneplanne.data.Task

private class SubtaskDoneToggler(
    private val viewModel: TasksViewModel,
) {
    /**
     * Passes the checkbox state straight through, so true marks the subtask done.
     */
    operator fun invoke(sub: Task, checked: Boolean) =
        viewModel.setTaskDone(sub.id, checked)
}
