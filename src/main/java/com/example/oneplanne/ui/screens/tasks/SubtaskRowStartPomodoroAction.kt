/*
 * Menu handler that sets menuOpen to false for the subtask row, then calls the start-Pomodoro
 * callback.
 */
package com.example.oneplanne.ui.screens.tasks

import androidx.compose.runtime.MutableState

internal class SubtaskRowStartPomodoroAction(
    private val onStartPomodoro: () -> Unit,
    private val menuOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        menuOpen.value = false
        onStartPomodoro()
    }
}
