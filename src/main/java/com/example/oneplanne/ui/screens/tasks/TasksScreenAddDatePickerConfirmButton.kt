/*
 * Composable confirm button for the add-date picker. On click it converts the picker's selected
 * day with pickerMillisToLocalDate and stores it as the dialog plan date, then writes false to the
 * picker's shown flag.
 */
package com.example.oneplanne.ui.screens.tasks

import androidx.compose.material3.DatePickerState
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import java.time.LocalDate

internal class TasksScreenAddDatePickerConfirmButton(
    private val addDateState: DatePickerState,
    private val dialogPlanDateDelegate: MutableState<LocalDate>,
    private val showAddDatePickerDelegate: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        TextButton(
            onClick = {
                addDateState.selectedDateMillis?.let {
                    writeDialogPlanDate(dialogPlanDateDelegate, pickerMillisToLocalDate(it))
                }
                writeShowAddDatePicker(showAddDatePickerDelegate, false)
            },
            content = ComposableSingletonsTasksScreen.addDatePickerConfirmLabel,
        )
    }
}
