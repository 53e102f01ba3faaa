package com.example.oneplanne.ui.screens.tasks

import com.example.oneplanne.data.Task

/**
 * Passes only the task's id to the session callback; a root is made active before this runs.
 */
internal class BeginPomodoroAction(
    private val onBeginPomodoroSession: (taskId: String) -> Unit,
    private val task: Task,
) : () -> Unit {
    override operator fun invoke() = onBeginPomodoroSession(task.id)
}
