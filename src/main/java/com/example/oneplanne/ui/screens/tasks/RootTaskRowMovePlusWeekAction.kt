/*
 * Menu handler that hides the menu by clearing menuOpen, then runs the move-plus-week callback.
 */
package com.example.oneplanne.ui.screens.tasks

import androidx.compose.runtime.MutableState

internal class RootTaskRowMovePlusWeekAction(
    private val onMovePlusWeek: () -> Unit,
    private val menuOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        menuOpen.value = false
        onMovePlusWeek()
    }
}
