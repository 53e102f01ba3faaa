/*
 * Draws the subtask area under an expanded root: an add button when there are no subtasks and no
 * field was requested, otherwise the subtask rows followed by a text field and an add button. Each
 * SubtaskRow keeps its drag state in remembered state objects and hands those objects, with the
 * caller's callbacks, to separate drag handler classes. Done toggles, edits, deletion and Pomodoro
 * starts are closures over the subtask, so the caller's handlers always receive the Task they
 * belong to.
 */
package com.example.oneplanne.ui.screens.tasks

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SmallFloatingActionButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.oneplanne.data.Task
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.layout.Box
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.zIndex

/**
 * Stateless: the caller owns the draft text and the flag that reveals the input field. Every row
 * action receives the subtask it belongs to.
 */
@Composable
internal fun SubtasksBlock(
    rootId: String,
    subtasks: List<Task>,
    onDragModeChange: (Boolean) -> Unit,
    onDragPointerYInList: (Float) -> Unit,
    showFieldWhenNoSubs: Boolean,
    onRequestShowAddField: () -> Unit,
    // состояние ввода для новой подзадачи
    draft: String,
    onDraftChange: (String) -> Unit,
    onAddSubtask: (String) -> Unit,
    onEdit: (Task) -> Unit,
    onDelete: (Task) -> Unit,
    onToggleSubDone: (Task, Boolean) -> Unit,
    onStartPomodoroFromSubtask: (Task) -> Unit,
    onDragSubUp: (Task) -> Unit,
    onDragSubDown: (Task) -> Unit
) {
    // The area starts 12dp in from the root row's content, and each SubtaskRow adds another 28dp
    // of its own.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 12.dp, top = 4.dp, end = 0.dp, bottom = 8.dp)
    ) {
        // 1) Если подзадач НЕТ — показываем «+ Подзадача», пока не нажали
        if (subtasks.isEmpty() && !showFieldWhenNoSubs) {
            // Tapping only asks the caller to reveal the field; this block keeps no state, so the
            // button stays until showFieldWhenNoSubs comes in true.
            TextButton(
                onClick = onRequestShowAddField,
                modifier = Modifier.fillMaxWidth()
            ) {
                Text("+ Подзадача")
            }
        }

        // 2) Если подзадачи ЕСТЬ — просто список,
        // поле ввода рисуем снизу всегда (см. ниже)
        subtasks.forEach { sub: Task ->
            SubtaskRow(
                sub,
                { done -> onToggleSubDone(sub, done) },
                { onEdit(sub) },
                { onDelete(sub) },
                { onStartPomodoroFromSubtask(sub) },
                onDragModeChange,
                onDragPointerYInList,
                { onDragSubUp(sub) },
                { onDragSubDown(sub) }
            )
        }

        // 3) Панель ввода (Поле + «+») — показываем, если уже есть подзадачи
        // ИЛИ если пользователь нажал «+ Подзадача» и захотел добавить первую
        if (subtasks.isNotEmpty() || showFieldWhenNoSubs) {
            // This condition is the exact negation of the one above, so with no subtasks either
            // the button or the input panel shows, never both.
            Spacer(Modifier.height(8.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // weight(1f) lets the field take the row's free width, so the 40dp button keeps
                // its size.
                OutlinedTextField(
                    value = draft,
                    onValueChange = onDraftChange,
                    placeholder = {
                        Text(if (subtasks.isEmpty()) "Название подзадачи" else "Новая подзадача")
                    },
                    singleLine = true,
                    modifier = Modifier.weight(1f)
                )
                // The button's click lambda is remembered with draft and onAddSubtask as keys, so
                // it is rebuilt whenever either changes and never submits an old draft. Blank
                // drafts are ignored; a non-blank draft is passed as typed, untrimmed. This block
                // never clears the draft.
                Spacer(Modifier.width(6.dp))
                // «+» — добавляет непустой черновик как подзадачу
                SmallFloatingActionButton(
                    onClick = remember(draft, onAddSubtask) {
                        { if (draft.isNotBlank()) onAddSubtask(draft) }
                    },
                    modifier = Modifier.size(40.dp)
                ) {
                    Icon(Icons.Default.Add, contentDescription = "ПюПЁЙСОгБЫ")
                }
            }
        }
    }
}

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
    // Held as a state object as well as a delegate, so the menu action classes can close the menu
    // by writing it.
    val menuExpandedState = remember { mutableStateOf(false) }
    var menuExpanded by menuExpandedState
    // The pixel values below are recomputed with the current density on each composition.
    val density = LocalDensity.current
    // Used as the step size until rowHeightPx has been measured, since it starts at 0.
    val dragStepFallbackPx = with(density) { 40.dp.toPx() }
    // The shadow under the row appears only while it is dragged.
    val dragElevationPx = with(density) { 8.dp.toPx() }
    // The drag handlers receive this state object, and graphicsLayer reads the same value; it
    // starts at 0, so an idle row sits in its own slot.
    val dragOffsetYState = remember { mutableFloatStateOf(0f) }
    // Read only inside the graphicsLayer block, so offset changes during a drag redraw the layer
    // without recomposing the row.
    val dragOffsetY by dragOffsetYState
    // Two writers fill this state: the row's onGloballyPositioned and the spacer's onSizeChanged.
    // The drag move handler receives the state object itself.
    val rowHeightPxState = remember { mutableFloatStateOf(0f) }
    var rowHeightPx by rowHeightPxState
    // Added to the pointer's local y so the caller gets the pointer position in root coordinates.
    val rowTopInRootPxState = remember { mutableFloatStateOf(0f) }
    var rowTopInRootPx by rowTopInRootPxState
    // Drives zIndex, shadow, alpha and background while the row is lifted; only the drag start,
    // end and cancel handlers receive it.
    val isDraggingState = remember { mutableStateOf(false) }
    val isDragging by isDraggingState
    // onGloballyPositioned comes before graphicsLayer, so the recorded top does not include the
    // drag translation.
    val rowModifier = Modifier
        .fillMaxWidth()
        .onGloballyPositioned { coordinates ->
            rowTopInRootPx = coordinates.positionInRoot().y
            // The row's own height is the drag step; the spacer below measures only itself.
            rowHeightPx = coordinates.size.height.toFloat()
        }
        .zIndex(if (isDragging) 1f else 0f)
        .graphicsLayer {
            // The translation only moves the drawn row. Its slot in the list changes only through
            // onDragMoveUp and onDragMoveDown.
            translationY = dragOffsetY
            shadowElevation = if (isDragging) dragElevationPx else 0f
            // The row stays almost fully opaque while lifted, so the shadow and tint mark it
            // rather than transparency.
            alpha = if (isDragging) 0.98f else 1f
        }
        .background(
            if (isDragging) {
                // A dragged row gets a translucent tint; an idle row is painted with the plain
                // surface color.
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
                onDragStart = SubtaskRowDragStart(onDragModeChange, dragOffsetYState, isDraggingState),
                onDrag = SubtaskRowDragMove(
                    onDragPointerYInList,
                    dragStepFallbackPx,
                    onDragMoveDown,
                    onDragMoveUp,
                    rowTopInRootPxState,
                    dragOffsetYState,
                    rowHeightPxState,
                ),
                onDragEnd = SubtaskRowDragEnd(onDragModeChange, onDragPointerYInList, dragOffsetYState, isDraggingState),
                onDragCancel = SubtaskRowDragCancel(onDragModeChange, onDragPointerYInList, dragOffsetYState, isDraggingState)
            )
        }
        .padding(start = 28.dp, top = 4.dp, bottom = 4.dp)

    // rowModifier ends with a 28dp start padding, so the checkbox sits indented inside the area
    // that moves during a drag.
    Row(
        modifier = rowModifier,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The new checked value goes to onToggleDone, which SubtasksBlock has already bound to
        // this subtask.
        Checkbox(
            checked = subtask.done,
            onCheckedChange = onToggleDone
        )
        // Done subtasks are struck through and use the dimmer onSurfaceVariant color; weight(1f)
        // pushes the menu button to the row's end.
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
        // coerceAtLeast(1f) keeps the stored height at 1px or more even when the spacer measures
        // zero.
        Spacer(
            modifier = Modifier
                .width(1.dp)
                .onSizeChanged { size ->
                    rowHeightPx = size.height.toFloat().coerceAtLeast(1f)
                }
        )
        // The Box makes the icon button the anchor the DropdownMenu opens from.
        Box {
            // Opening only sets the flag; the menu closes through onDismissRequest or through each
            // item's action.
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
                    onClick = SubtaskRowStartPomodoroAction(onStartPomodoro, menuExpandedState)
                )
                DropdownMenuItem(
                    text = { Text("Edit") },
                    onClick = SubtaskRowEditAction(onEdit, menuExpandedState)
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
