/*
 * Composable cancel button for the day picker. Its click only writes false to the shared
 * day-picker flag through writeShowDayPicker and never calls the view model.
 */
package com.example.oneplanne.ui.screens.tasks

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class TasksScreenDayPickerCancelButton(
    private val showDayPickerDelegate: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        TextButton(
            onClick = { writeShowDayPicker(showDayPickerDelegate, false) },
            content = ComposableSingletonsTasksScreen.dayPickerCancelLabel,
        )
    }
}
