/*
 * Starts a Pomodoro session for a task. It records the task id as pending, locks navigation to the
 * Pomodoro tab, and switches to that tab. It makes the same writes as StartPomodoroAction.
 */
package com.example.oneplanne.ui.navigation

import androidx.compose.runtime.MutableState

internal class LaunchPomodoroAction(
    private val pendingPomodoroLaunchTaskId: MutableState<String?>,
    private val pomodoroSessionLocked: MutableState<Boolean>,
    private val selectedRoute: MutableState<String>
) : (String) -> Unit {
    override fun invoke(launchTaskId: String) {
        pendingPomodoroLaunchTaskId.value = launchTaskId
        pomodoroSessionLocked.value = true
        selectedRoute.value = BottomDestination.Pomodoro.route
    }
}
