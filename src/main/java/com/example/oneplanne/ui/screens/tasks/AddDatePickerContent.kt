/*
 * Shows a Material 3 date picker bound to a DatePickerState owned by the caller, with a capped
 * height and no switch to text input.
 */
package com.example.oneplanne.ui.screens.tasks

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * As a ColumnScope extension, it can only be called inside a Column's content.
 */
@Composable
internal fun ColumnScope.AddDatePickerContent(
    addDateState:DatePickerState
) {
    // Make the DatePicker fit inside DatePickerDialog:
    // - limit its height
    DatePicker(
        state = addDateState,
        modifier = Modifier
            .heightIn(max = 340.dp),
        showModeToggle = false,
        )
}
