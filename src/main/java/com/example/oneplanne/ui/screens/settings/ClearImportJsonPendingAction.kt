package com.example.oneplanne.ui.screens.settings

import androidx.compose.runtime.MutableState

internal class ClearImportJsonPendingAction(
    private val importJsonPendingDelegate: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // Drops the pending JSON without importing; existing tasks stay untouched.
        importJsonPendingDelegate.value = null
    }
}
