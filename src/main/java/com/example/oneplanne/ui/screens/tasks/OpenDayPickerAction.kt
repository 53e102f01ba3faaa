/*
 * A no-argument callback that turns on a shared flag so the day picker is shown.
 */
package com.example.oneplanne.ui.screens.tasks

import androidx.compose.runtime.MutableState

/**
 * Shows the day picker.
 */
private class OpenDayPickerAction(
    private val showDayPicker: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showDayPicker.value = true
    }
}
