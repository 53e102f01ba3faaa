package com.example.oneplanne.ui.screens.tasks

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.example.oneplanne.data.Task

/*
 * SubtaskRow: one draggable subtask line with a checkbox, title, and a menu.
 */
@Composable
private fun SubtaskRow(
    subtask: Task,
    onToggleDone: (Boolean) -> Unit,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
    onStartPomodoro: () -> Unit,
    onDragModeChange: (Boolean) -> Unit,
    onDragPointerYInList: (Float) -> Unit,
    onDragMoveUp: () -> Unit,
    onDragMoveDown: () -> Unit
) {
    var menuExpanded by remember { mutableStateOf(false) }
    val density = LocalDensity.current
    // Used as the step size until rowHeightPx has been measured, since it starts at 0.
    val dragStepFallbackPx = with(density) { 40.dp.toPx() }
    val dragElevationPx = with(density) { 8.dp.toPx() }
    var dragOffsetY by remember { mutableFloatStateOf(0f) }
    var rowHeightPx by remember { mutableFloatStateOf(0f) }
    // Added to the pointer's local y so the caller gets the pointer position in root coordinates.
    var rowTopInRootPx by remember { mutableFloatStateOf(0f) }
    var isDragging by remember { mutableStateOf(false) }
    // onGloballyPositioned comes before graphicsLayer, so the recorded top does not include the
    // drag translation.
    val rowModifier = Modifier
        .fillMaxWidth()
        .onGloballyPositioned { coordinates ->
            rowTopInRootPx = coordinates.positionInRoot().y
        }
        .zIndex(if (isDragging) 1f else 0f)
        .graphicsLayer {
            // The translation only moves the drawn row. Its slot in the list changes only through
            // onDragMoveUp and onDragMoveDown.
            translationY = dragOffsetY
            shadowElevation = if (isDragging) dragElevationPx else 0f
            alpha = if (isDragging) 0.98f else 1f
        }
        .background(
            if (isDragging) {
                MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.45f)
            } else {
                MaterialTheme.colorScheme.surface
            }
        )
        .pointerInput(subtask.id) {
            // A long press is needed before dragging starts, so ordinary taps still reach the
            // checkbox and menu. Keying on subtask.id restarts the detector when this row shows a
            // different subtask. Both onDragEnd and onDragCancel reset the offset, report NaN as
            // the pointer position and turn drag mode off, so the caller is told the drag has
            // ended either way.
            detectDragGesturesAfterLongPress(
                onDragStart = {
                    isDragging = true
                    dragOffsetY = 0f
                    onDragModeChange(true)
                },
                onDrag = { change, dragAmount ->
                    dragOffsetY += dragAmount.y
                    onDragPointerYInList(rowTopInRootPx + change.position.y)
                    // Move the row one slot once the drag passes one row height.
                    val stepPx = if (rowHeightPx > 0f) rowHeightPx else dragStepFallbackPx
                    if (dragOffsetY >= stepPx) {
                        // Subtracting one step keeps the leftover offset, so the row stays under
                        // the finger once the list moves it down a slot. With a 48 px step, a 60
                        // px drag moves the row down once and leaves 12 px.
                        onDragMoveDown()
                        dragOffsetY -= stepPx
                    } else if (dragOffsetY <= -stepPx) {
                        // Mirror of the downward case: a -60 px drag with a 48 px step moves the
                        // row up once and leaves -12 px.
                        onDragMoveUp()
                        dragOffsetY += stepPx
                    }
                },
                onDragEnd = {
                    isDragging = false
                    dragOffsetY = 0f
                    onDragPointerYInList(Float.NaN)
                    onDragModeChange(false)
                },
                onDragCancel = {
                    isDragging = false
                    dragOffsetY = 0f
                    onDragPointerYInList(Float.NaN)
                    onDragModeChange(false)
                }
            )
        }
        .padding(start = 28.dp, top = 4.dp, bottom = 4.dp)

    Row(
        modifier = rowModifier,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Checkbox(
            checked = subtask.done,
            onCheckedChange = onToggleDone
        )
        Text(
            text = subtask.title,
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 4.dp),
            style = MaterialTheme.typography.bodyMedium,
            color = if (subtask.done) {
                MaterialTheme.colorScheme.onSurfaceVariant
            } else {
                MaterialTheme.colorScheme.onSurface
            },
            textDecoration = if (subtask.done) TextDecoration.LineThrough else null
        )
        Spacer(
            modifier = Modifier
                .width(1.dp)
                .onSizeChanged { size ->
                    rowHeightPx = size.height.toFloat().coerceAtLeast(1f)
                }
        )
        Box {
            IconButton(onClick = { menuExpanded = true }) {
                Icon(
                    imageVector = Icons.Default.MoreVert,
                    contentDescription = "Subtask menu"
                )
            }
            DropdownMenu(
                expanded = menuExpanded,
                onDismissRequest = { menuExpanded = false }
            ) {
                // Each item closes the menu before running its action.
                DropdownMenuItem(
                    text = { Text("Start Pomodoro") },
                    onClick = {
                        menuExpanded = false
                        onStartPomodoro()
                    }
                )
                DropdownMenuItem(
                    text = { Text("Edit") },
                    onClick = {
                        menuExpanded = false
                        onEdit()
                    }
                )
                DropdownMenuItem(
                    text = { Text("Delete") },
                    onClick = {
                        menuExpanded = false
                        onDelete()
                    }
                )
            }
        }
    }
}
