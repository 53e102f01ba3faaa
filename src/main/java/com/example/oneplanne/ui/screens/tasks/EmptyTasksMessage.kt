/*
 * Shows a placeholder line of text inside a lazy list when there are no tasks, choosing the
 * wording from one constructor flag.
 */
package com.example.oneplanne.ui.screens.tasks

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class EmptyTasksMessage(
    private val showAllScreen: Boolean,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // True gives the message that the whole list is empty; false gives the message that there
        // are no tasks for this day, telling the user to press + to add one.
        val msg = if (showAllScreen) {
            "Список задач пуст."
        } else {
            "Нет задач на этот день. Нажмите +, чтобы добавить."
        }
        // The text spans the full row width with 24 dp of top padding, in the muted
        // onSurfaceVariant color.
        Text(
            msg,
            style = MaterialTheme.typography.bodyLarge,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.fillMaxWidth().padding(top = 24.dp),
        )
    }
}
