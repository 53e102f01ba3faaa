/*
 * Draws the header row of a lazy task list in one of two modes, chosen by showAllScreen. In
 * single-date mode it shows the selected date as a clickable title that opens a day picker through
 * showDayPicker, and an arrow button that asks the view model to switch to all-dates mode. In
 * all-dates mode it shows a fixed title and subtitle with no controls.
 */
package com.example.oneplanne.ui.screens.tasks

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.time.LocalDate

/**
 * Reading selectedDate.value inside the body subscribes this composable to that state, so the
 * header recomposes whenever the date changes; the LazyItemScope receiver means it is emitted from
 * a lazy list item block.
 */
@Composable
internal fun LazyItemScope.TasksScreenItemContent(
    showAllScreen: Boolean,
    showDayPicker: MutableState<Boolean>,
    selectedDate: State<LocalDate>,
    vm: TasksViewModel
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (!showAllScreen) {
            // weight(1f) makes the title take all width left over, pushing the icon button to the
            // row's end; remember keeps the same click lambda across recompositions.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .clickable(onClick = remember { { showDayPicker.value = true } }),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = selectedDate.value.format(ruDateHeader),
                    style = MaterialTheme.typography.titleLarge,
                    color = MaterialTheme.colorScheme.primary
                )
            }
            // Only asks the view model to switch modes; this row changes when the caller passes a
            // new showAllScreen.
            IconButton(
                onClick = { vm.setShowAll(true) }
            ) { Icon(
                Icons.Default.KeyboardArrowDown,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.primary)
            }
        } else {
            // No weight or click handler here, so the column wraps its text and the header is
            // read-only in this mode.
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = "Все задачи",
                    style = MaterialTheme.typography.titleLarge,
                    color = MaterialTheme.colorScheme.primary
                )
                Text(
                    text = "Показаны задачи за все даты",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.padding(top = 4.dp)
                )
            }
        }
    }
}
