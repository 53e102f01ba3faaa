/*
 * Ends a Pomodoro session by resetting the three shared states to the values the Init objects
 * create: unlocked, no pending task, and the Tasks route.
 */
package com.example.oneplanne.ui.navigation

import androidx.compose.runtime.MutableState

internal class ExitPomodoroAction(
    private val pomodoroSessionLocked: MutableState<Boolean>,
    private val pendingPomodoroLaunchTaskId: MutableState<String?>,
    private val selectedRoute: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        pomodoroSessionLocked.value = false
        pendingPomodoroLaunchTaskId.value = null
        selectedRoute.value = BottomDestination.Tasks.route
    }
}
