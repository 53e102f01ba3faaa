/*
 * Callback that hands the view model the root's id along with a BeginPomodoroAction built from the
 * session callback and the same root.
 */
package com.example.oneplanne.ui.screens.tasks

import com.example.oneplanne.data.Task

internal class EnsureActiveRootAction(
    private val viewModel: TasksViewModel,
    private val root: Task,
    private val onBeginPomodoroSession: (String) -> Unit
) : () -> Unit {
    override fun invoke() {
        viewModel.ensureActiveRootThen(root.id, BeginPomodoroAction(onBeginPomodoroSession, root))
    }
}
