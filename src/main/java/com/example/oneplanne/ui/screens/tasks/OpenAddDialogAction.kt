package com.example.oneplanne.ui.screens.tasks

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import java.time.LocalDate

/**
 * Resets the new task title and opens the add dialog, planned for today
 * on the all-tasks screen or for the selected date otherwise.
 */
private class OpenAddDialogAction(
    private val showAllScreen: Boolean,
    private val newTitle: MutableState<String>,
    private val selectedDate: State<LocalDate>,
    private val dialogPlanDate: MutableState<LocalDate>,
    private val showAddDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Reset on every open so an earlier draft title never reappears.
        newTitle.value = ""
        dialogPlanDate.value = if (showAllScreen) {
            // Read at open time, so after midnight it plans for the new day.
            LocalDate.now()
        } else {
            selectedDate.value
        }
        showAddDialog.value = true
    }
}
