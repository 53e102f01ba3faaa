package com.example.oneplanne.ui.screens.tasks

import com.example.oneplanne.data.Task

/**
 * Passes only the task's id to the session callback; a root is made active before this runs.
 */
internal class BeginPomodoroAction(
    private val onBeginPomodoroSession: (subtaskId: String) -> Unit,
    private val sub: Task,
) : () -> Unit {
    override operator fun invoke() = onBeginPomodoroSession(sub.id)
}
