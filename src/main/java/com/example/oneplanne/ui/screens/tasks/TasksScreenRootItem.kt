/*
 * Built by the tasks screen with its shared states, maps and callbacks, then invoked once per
 * index as a lazy list item. Each call reads the root at that index and checks the expanded set.
 * It then keeps only the tasks whose parentId is that root's id. The row gets counts and handler
 * objects built for this root. An expanded root's block looks up its draft text and add-field flag
 * by root id in maps that all items share.
 */
package com.example.oneplanne.ui.screens.tasks

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.example.oneplanne.data.Task

/**
 * One root of the list: its row, and under an expanded root its subtasks. On the all-dates list
 * the row shows the date and the subtasks come from all tasks, otherwise from the day's tasks.
 */
@Suppress("LongParameterList")
internal class TasksScreenRootItem(
    private val rootsToShow: List<Task>,
    private val showAllScreen: Boolean,
    private val expandedRootIdsDelegate: State<Set<String>>,
    private val allTasksDelegate: State<List<Task>>,
    private val allOnDayDelegate: State<List<Task>>,
    private val showCompletedSubtasksDelegate: State<Boolean>,
    private val dragModeEnabledDelegate: MutableState<Boolean>,
    private val showSubtaskFieldWhenEmpty: SnapshotStateMap<String, Boolean>,
    private val subtaskDraftByRoot: SnapshotStateMap<String, String>,
    private val activeDragPointerYDelegate: MutableFloatState,
    private val viewModel: TasksViewModel,
    private val onBeginPomodoroSession: (String) -> Unit,
    private val rootEditTaskDelegate: MutableState<Task?>,
    private val rootEditTitleDelegate: MutableState<String>,
    private val rootMoveTaskDelegate: MutableState<Task?>,
    private val pendingDeleteDelegate: MutableState<PendingTaskDelete?>,
    private val editTargetDelegate: MutableState<Task?>,
    private val editTitleDelegate: MutableState<String>,
) {
    @Composable
    operator fun invoke(item: LazyItemScope, index: Int) {
        // index must lie within rootsToShow, or the lookup throws IndexOutOfBoundsException, so
        // the caller's item count has to come from this same list.
        val root = rootsToShow[index]
        val expanded = readExpandedRootIds(expandedRootIdsDelegate).contains(root.id)
        val source = if (showAllScreen) readAllTasks(allTasksDelegate) else readAllOnDay(allOnDayDelegate)
        // Only direct children are found: if b has parentId a and c has parentId b, root a gets b
        // but not c.
        val subtasks = source.filter { it.parentId == root.id }
        Column {
            // Counts and hasSubtasks come from the unfiltered list. With 3 subtasks, 1 of them
            // done, and completed subtasks hidden, the row counts 1 done of 3 while the block
            // lists 2.
            RootTaskRow(
                root = root,
                expanded = expanded,
                hasSubtasks = subtasks.isNotEmpty(),
                onDragModeChange = DragModeSetterForRootMenu(dragModeEnabledDelegate),
                onDragPointerYInList = DragPointerYSetterForHandle(activeDragPointerYDelegate),
                subtaskDoneCount = subtasks.count { it.done },
                subtaskTotalCount = subtasks.size,
                showDateInTitle = showAllScreen,
                onRowClick = RootExpandToggle(viewModel, root, dragModeEnabledDelegate),
                onDragMoveUp = RootMoveUpOnDate(viewModel, root),
                onDragMoveDown = MoveRootDownAction(viewModel, root),
                onToggleDone = SetTaskDoneAction(viewModel, root),
                onStartPomodoro = EnsureActiveRootAction(viewModel, root, onBeginPomodoroSession),
                onEdit = EditRootAction(root, rootEditTaskDelegate, rootEditTitleDelegate),
                onMoveToDay = MoveRootAction(root, rootMoveTaskDelegate),
                onMovePlusWeek = MoveRootPlusSevenDaysAction(viewModel, root),
                onDelete = RequestRootDeleteAction(root, pendingDeleteDelegate),
            )
            if (expanded) {
                // Hiding done subtasks is a display filter only. A root with no entry in the two
                // maps gets no requested add field and an empty draft.
                SubtasksBlock(
                    rootId = root.id,
                    subtasks = if (readShowCompletedSubtasks(showCompletedSubtasksDelegate)) {
                        subtasks
                    } else {
                        subtasks.filter { !it.done }
                    },
                    onDragModeChange = DragModeSetter(dragModeEnabledDelegate),
                    onDragPointerYInList = DragPointerYSetter(activeDragPointerYDelegate),
                    showFieldWhenNoSubs = showSubtaskFieldWhenEmpty[root.id] == true,
                    onRequestShowAddField = ExpandSubtaskField(showSubtaskFieldWhenEmpty, root),
                    draft = subtaskDraftByRoot[root.id].orEmpty(),
                    onDraftChange = SubtaskDraftUpdater(subtaskDraftByRoot, root),
                    onAddSubtask = SubtaskAdder(viewModel, root, subtaskDraftByRoot),
                    onEdit = EditSubtaskStarter(editTargetDelegate, editTitleDelegate),
                    onDelete = DeleteSubtaskRequester(pendingDeleteDelegate),
                    onToggleSubDone = SubtaskDoneToggler(viewModel),
                    onStartPomodoroFromSubtask = PomodoroStarter(viewModel, onBeginPomodoroSession),
                    onDragSubUp = SubtaskMoverUp(viewModel, root),
                    onDragSubDown = SubtaskMoverDown(viewModel, root),
                )
            }
        }
    }
}
