package com.example.oneplanne.ui.screens.tasks

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import com.example.oneplanne.data.Task

/**
 * Root task row with a checkbox, long-press drag to reorder, an actions menu and a progress bar
 * underneath. The drag state stays local to this row and goes out only through the callbacks.
 */
@Composable
private fun RootTaskRow(
    root: Task,
    expanded: Boolean,
    hasSubtasks: Boolean,
    onDragModeChange: (Boolean) -> Unit,
    onDragPointerYInList: (Float?) -> Unit,
    subtaskDoneCount: Int,
    subtaskTotalCount: Int,
    showDateInTitle: Boolean,
    onRowClick: () -> Unit,
    onDragMoveUp: () -> Unit,
    onDragMoveDown: () -> Unit,
    onToggleDone: (Boolean) -> Unit,
    onStartPomodoro: () -> Unit,
    onEdit: () -> Unit,
    onMoveToDay: () -> Unit,
    onMovePlusWeek: () -> Unit,
    onDelete: () -> Unit
) {
    val density = LocalDensity.current
    // Used only when the row height is unknown. At density 2.75, 44.dp is 121px.
    val dragFallbackStepPx = with(density) { 44.dp.toPx() }
    val dragElevationPx = with(density) { 8.dp.toPx() }
    var menuOpen by remember { mutableStateOf(false) }
    var dragAccumulatedY by remember { mutableFloatStateOf(0f) }
    var rowHeightPx by remember { mutableFloatStateOf(0f) }
    var rowTopInRootPx by remember { mutableFloatStateOf(0f) }
    var isDragging by remember { mutableStateOf(false) }

    // The higher zIndex while dragging keeps the translated row drawn above its neighbours instead
    // of under later rows.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .zIndex(if (isDragging) 1f else 0f)
            .graphicsLayer {
                // The row follows the finger by the accumulated offset. Drag end and cancel reset
                // it to 0, so the row snaps back into its slot.
                translationY = dragAccumulatedY
                shadowElevation = if (isDragging) dragElevationPx else 0f
                alpha = if (isDragging) 0.98f else 1f
            }
            .background(
                if (isDragging) MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.45f)
                else MaterialTheme.colorScheme.surface
            )
    ) {
        Row(
        modifier = Modifier
            .fillMaxWidth()
            .onGloballyPositioned { lc ->
                rowTopInRootPx = lc.positionInRoot().y
                // An unmeasured height of 0 becomes 1. The drag handler reads that value as "not
                // measured yet" and switches to fixed-step reordering.
                rowHeightPx = lc.size.height.toFloat().coerceAtLeast(1f)
            }
            .pointerInput(root.id) {
                // Keyed on root.id, so the detector restarts when this slot shows another task.
                // Drags begin only after a long press, so plain taps still reach the checkbox, the
                // row and the menu. The reported pointer Y is the row centre in root coordinates
                // plus the drag offset. For example, top 300, height 60 and drag 45 give 375.
                detectDragGesturesAfterLongPress(
                    onDragStart = {
                        isDragging = true
                        dragAccumulatedY = 0f
                        onDragModeChange(true)
                    },
                    onDrag = { change, drag ->
                        change.consume()
                        dragAccumulatedY += drag.y
                        val total = dragAccumulatedY
                        val h0 = rowHeightPx.coerceAtLeast(1f)
                        val rowTop = rowTopInRootPx
                        val y = rowTop + h0 / 2f + total
                        onDragPointerYInList(y)
                        // Without a measured row height, reorder in fixed steps
                        if (h0 <= 1f) {
                            // Each full step emits one move down and subtracts the step. The
                            // remainder is kept, so 100px with a 121px step gives no move, and
                            // 250px gives two moves with 8px left over.
                            while (dragAccumulatedY >= dragFallbackStepPx) {
                                onDragMoveDown()
                                dragAccumulatedY -= dragFallbackStepPx
                            }
                            // Mirrors the downward loop for negative offsets, one move up per full
                            // step.
                            while (dragAccumulatedY <= -dragFallbackStepPx) {
                                onDragMoveUp()
                                dragAccumulatedY += dragFallbackStepPx
                            }
                        }
                    },
                    onDragEnd = {
                        dragAccumulatedY = 0f
                        isDragging = false
                        onDragModeChange(false)
                        onDragPointerYInList(null)
                    },
                    onDragCancel = {
                        dragAccumulatedY = 0f
                        isDragging = false
                        onDragModeChange(false)
                        onDragPointerYInList(null)
                    }
                )
            },
        verticalAlignment = Alignment.CenterVertically
    ) {
        Checkbox(
            checked = root.done,
            onCheckedChange = onToggleDone
        )
        Row(
            modifier = Modifier
                .weight(1f)
                .clickable(onClick = onRowClick)
                .padding(horizontal = 4.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = root.title,
                    color = if (root.done) {
                        MaterialTheme.colorScheme.onSurfaceVariant
                    } else {
                        MaterialTheme.colorScheme.onSurface
                    },
                    textDecoration = if (root.done) TextDecoration.LineThrough else null,
                    style = MaterialTheme.typography.bodyLarge
                )
                if (showDateInTitle) {
                    Text(
                        text = root.planDate.format(ruShortDate),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
            if (hasSubtasks) {
                Icon(
                    imageVector = if (expanded) Icons.Default.KeyboardArrowDown else Icons.Default.KeyboardArrowRight,
                    contentDescription = if (expanded) "Свернуть подзадачи" else "Раскрыть подзадачи",
                    tint = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
        Box {
            IconButton(onClick = { menuOpen = true }) {
                Icon(Icons.Filled.MoreVert, contentDescription = "Действия")
            }
            // Every item closes the menu before it calls its action.
            DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                DropdownMenuItem(
                    text = { Text("Начать фокус") },
                    onClick = {
                        menuOpen = false
                        onStartPomodoro()
                    }
                )
                DropdownMenuItem(
                    text = { Text("Редактировать") },
                    onClick = {
                        menuOpen = false
                        onEdit()
                    }
                )
                DropdownMenuItem(
                    text = { Text("Перенести на день") },
                    onClick = {
                        menuOpen = false
                        onMoveToDay()
                    }
                )
                DropdownMenuItem(
                    text = { Text("+7 дней") },
                    onClick = {
                        menuOpen = false
                        onMovePlusWeek()
                    }
                )
                DropdownMenuItem(
                    text = { Text("Удалить") },
                    onClick = {
                        menuOpen = false
                        onDelete()
                    }
                )
            }
        }
    }
        // With subtasks, progress is the done fraction, so 2 of 5 gives 0.4. Without subtasks it
        // is all or nothing, following the root's own done flag. The total > 0 check avoids
        // dividing by zero.
        val progress = when {
            subtaskTotalCount > 0 -> subtaskDoneCount.toFloat() / subtaskTotalCount.toFloat()
            root.done -> 1f
            else -> 0f
        }
        // Clamped so that a done count above the total never overfills the bar. The start padding
        // lines the bar up past the checkbox.
        LinearProgressIndicator(
            progress = { progress.coerceIn(0f, 1f) },
            modifier = Modifier
                .fillMaxWidth(0.5f)
                .height(3.dp)
                .padding(start = 48.dp)
        )
    }
}
