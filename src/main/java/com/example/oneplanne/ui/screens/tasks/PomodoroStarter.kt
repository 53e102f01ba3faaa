package com.example.oneplanne.ui.screens.tasks

import com.example.oneplanne.data.Task

/**
 * The callback is handed to the view model as a continuation rather than being run here.
 */
internal class PomodoroStarter(
    private val viewModel: TasksViewModel,
    private val onBeginPomodoroSession: (subtaskId: String) -> Unit,
) : (Task) -> Unit {
    // The session starts only after the subtask's root has been made active.
    override operator fun invoke(sub: Task) = viewModel.ensureActiveRootForSubtaskThen(sub.id,
        { onBeginPomodoroSession(sub.id) })
}
