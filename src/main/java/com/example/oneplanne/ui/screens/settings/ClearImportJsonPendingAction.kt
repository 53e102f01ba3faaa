/*
 * Clears the held import JSON, so a pending import is dropped without running.
 */
package com.example.oneplanne.ui.screens.settings

import androidx.compose.runtime.MutableState

internal class ClearImportJsonPendingAction(
    private val importJsonPending: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        importJsonPending.value = null
    }
}
