/*
 * Dismiss callback for the day picker that writes false through writeShowDayPicker, matching the
 * cancel button.
 */
package com.example.oneplanne.ui.screens.tasks

import androidx.compose.runtime.MutableState

internal class TasksScreenDayPickerDismiss(
    private val showDayPickerDelegate: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        writeShowDayPicker(showDayPickerDelegate, false)
    }
}
