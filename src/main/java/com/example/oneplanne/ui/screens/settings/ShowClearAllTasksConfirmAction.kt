/*
 * Raises the flag that shows the clear-all confirmation; nothing is deleted here.
 */
package com.example.oneplanne.ui.screens.settings

import androidx.compose.runtime.MutableState

internal class ShowClearAllTasksConfirmAction(
    private val showClearAllTasksConfirm: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showClearAllTasksConfirm.value = true
    }
}
