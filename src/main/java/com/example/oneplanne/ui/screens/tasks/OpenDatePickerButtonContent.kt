/*
 * Shows an "Open date" text button that passes the date-picker flag and true to
 * writeShowAddDatePicker when clicked.
 */
package com.example.oneplanne.ui.screens.tasks

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun OpenDatePickerButtonContent(
    showAddDatePicker:MutableState<Boolean>

) {
    // Remembering the click lambda keeps one instance across recompositions.
    TextButton( onClick = remember {  { writeShowAddDatePicker(showAddDatePicker, true) }  }) { Text("Open date") }
}
