/*
 * Makes the same three writes as LaunchPomodoroAction: it records the task id as pending, locks
 * navigation, then selects the Pomodoro route. ExitPomodoroAction undoes all three.
 */
package com.example.oneplanne.ui.navigation

import androidx.compose.runtime.MutableState

internal class StartPomodoroAction(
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
