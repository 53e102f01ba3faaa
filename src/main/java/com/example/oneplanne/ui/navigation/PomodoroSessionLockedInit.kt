/*
 * Creates the session-lock state, starting unlocked so that every tab is enabled.
 */
package com.example.oneplanne.ui.navigation

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object PomodoroSessionLockedInit : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}
