/*
 * Hides the date picker by clearing its shared visibility flag.
 */
package com.example.oneplanne.ui.screens.tasks

import androidx.compose.runtime.MutableState

internal fun HideDatePickerAction(
    showAddDatePicker:MutableState<Boolean>
) {
    showAddDatePicker.value = false
}
