/*
 * Creates the selected-route state, starting on Tasks, the same route ExitPomodoroAction returns
 * to.
 */
package com.example.oneplanne.ui.navigation

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object SelectedRouteInit : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf(BottomDestination.Tasks.route)
}
