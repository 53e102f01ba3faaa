/*
 * Passes the dialog's current title and plan date to the view model's addTask, then hides the add
 * dialog by clearing its flag.
 */
package com.example.oneplanne.ui.screens.tasks

import androidx.compose.runtime.MutableState
import java.time.LocalDate

internal fun AddTaskAction(
    viewModel: TasksViewModel,
    newTitle: MutableState<String>,
    dialogPlanDate:MutableState<LocalDate>,
    showAddDialog:MutableState<Boolean>
) {
    viewModel.addTask(
        newTitle.value,
        dialogPlanDate.value
    )

    showAddDialog.value = false
}
