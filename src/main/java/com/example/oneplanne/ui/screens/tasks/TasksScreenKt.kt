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

/**
 * Stateless: the caller owns the draft text and the flag that reveals the input field. Every row
 * action receives the subtask it belongs to.
 */
@Composable
private fun SubtasksBlock(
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
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 12.dp, top = 4.dp, end = 0.dp, bottom = 8.dp)
    ) {
        // 1) Если подзадач НЕТ — показываем «+ Подзадача», пока не нажали
        if (subtasks.isEmpty() && !showFieldWhenNoSubs) {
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
