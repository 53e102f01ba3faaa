/*
 * Menu handler for a root task row that closes the menu by clearing menuOpen, then calls onDelete.
 */
package com.example.oneplanne.ui.screens.tasks

import androidx.compose.runtime.MutableState

internal class RootTaskRowDeleteAction(
    private val onDelete: () -> Unit,
    private val menuOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        menuOpen.value = false
        onDelete()
    }
}
