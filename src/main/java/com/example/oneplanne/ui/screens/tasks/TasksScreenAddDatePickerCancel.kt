/*
 * Callback that, when invoked, passes false and the add-date picker's shared flag to
 * writeShowAddDatePicker.
 */
package com.example.oneplanne.ui.screens.tasks

import androidx.compose.runtime.MutableState

internal class TasksScreenAddDatePickerCancel(
    private val showAddDatePickerDelegate: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        writeShowAddDatePicker(showAddDatePickerDelegate, false)
    }
}
