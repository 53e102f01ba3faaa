/*
 * Composable confirm button for the day picker. A click converts the picked day from milliseconds
 * with pickerMillisToLocalDate, passes it to viewModel.selectDate, and then writes false to the
 * day-picker flag.
 */
package com.example.oneplanne.ui.screens.tasks

import androidx.compose.material3.DatePickerState
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class TasksScreenDayPickerConfirmButton(
    private val dayPickerState: DatePickerState,
    private val viewModel: TasksViewModel,
    private val showDayPickerDelegate: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        TextButton(
            onClick = {
                dayPickerState.selectedDateMillis?.let {
                    viewModel.selectDate(pickerMillisToLocalDate(it))
                }
                writeShowDayPicker(showDayPickerDelegate, false)
            },
            content = ComposableSingletonsTasksScreen.dayPickerConfirmLabel,
        )
    }
}
