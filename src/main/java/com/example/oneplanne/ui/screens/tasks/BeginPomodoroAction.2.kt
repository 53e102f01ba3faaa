package com.example.oneplanne.ui.screens.tasks

import com.example.oneplanne.data.Task

internal class BeginPomodoroAction(
    private val onBeginPomodoroSession: (String) -> Unit,
    private val root: Task
) : () -> Unit {
    /**
     * Passes only the root's id to the session callback.
     */
    override fun invoke() {
        onBeginPomodoroSession(root.id)
    }
}
