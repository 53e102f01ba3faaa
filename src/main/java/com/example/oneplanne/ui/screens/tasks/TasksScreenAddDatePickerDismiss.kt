/*
 * Dismiss callback for the add-date picker that, like the cancel callback, writes false through
 * writeShowAddDatePicker.
 */
package com.example.oneplanne.ui.screens.tasks

import androidx.compose.runtime.MutableState

internal class TasksScreenAddDatePickerDismiss(
    private val showAddDatePickerDelegate: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        writeShowAddDatePicker(showAddDatePickerDelegate, false)
    }
}
