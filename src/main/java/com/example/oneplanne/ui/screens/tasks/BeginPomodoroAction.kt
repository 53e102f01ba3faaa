package com.example.oneplanne.ui.screens.tasks

import com.example.oneplanne.data.Task

/**
 * Starts the session for this subtask directly, without first making its root active.
 */
internal class BeginPomodoroAction(
    private val onBeginPomodoroSession: (subtaskId: String) -> Unit,
    private val sub: Task,
) : () -> Unit {
    override operator fun invoke() = onBeginPomodoroSession(sub.id)
}
