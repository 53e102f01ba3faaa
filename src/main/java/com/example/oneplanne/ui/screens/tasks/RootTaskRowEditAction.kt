/*
 * Menu handler that closes the row's menu first, then invokes the edit callback.
 */
package com.example.oneplanne.ui.screens.tasks

import androidx.compose.runtime.MutableState

internal class RootTaskRowEditAction(
    private val onEdit: () -> Unit,
    private val menuOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        menuOpen.value = false
        onEdit()
    }
}
