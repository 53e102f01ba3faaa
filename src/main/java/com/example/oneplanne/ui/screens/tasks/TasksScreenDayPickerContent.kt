/*
 * Holds the day picker's state and, when invoked inside a column, draws a Material3 DatePicker
 * bound to it.
 */
package com.example.oneplanne.ui.screens.tasks

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class TasksScreenDayPickerContent(
    private val dayPickerState: DatePickerState,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // Height is capped at 340 dp, and the mode toggle is hidden so the user cannot switch
        // between calendar and text input.
        DatePicker(
            dayPickerState,
            modifier = Modifier.heightIn(max = 340.dp),
            showModeToggle = false,
        )
    }
}
