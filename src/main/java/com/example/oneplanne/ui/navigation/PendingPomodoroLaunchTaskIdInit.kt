/*
 * Creates the pending-task state, starting at null so that no Pomodoro launch is waiting.
 */
package com.example.oneplanne.ui.navigation

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object PendingPomodoroLaunchTaskIdInit : () -> MutableState<String?> {
    override fun invoke(): MutableState<String?> = mutableStateOf<String?>(null)
}
