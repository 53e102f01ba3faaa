/*
 * Fills the tasks screen's lazy column with a header item, a spacer, and then either an
 * empty-state message or one row per root task. The instance only carries state holders and
 * callbacks from the screen and hands them on to the items it creates. showAllScreen picks the
 * source of the roots: the all-roots list or the day's tasks. Every root row gets the same
 * delegates, so its edits, moves, deletes, drags and subtask drafts write into state shared with
 * the rest of the screen.
 */
package com.example.oneplanne.ui.screens.tasks

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.example.oneplanne.data.Task
import java.time.LocalDate

/**
 * Implements the LazyListScope function type, so an instance can be passed directly where a
 * LazyColumn content lambda is expected.
 */
@Suppress("LongParameterList")
internal class TasksScreenLazyColumnContent(
    private val showAllScreen: Boolean,
    private val showDayPickerDelegate: MutableState<Boolean>,
    private val selectedDateDelegate: State<LocalDate>,
    private val viewModel: TasksViewModel,
    private val allRootsDelegate: State<List<Task>>,
    private val tasksDelegate: State<List<Task>>,
    private val expandedRootIdsDelegate: State<Set<String>>,
    private val allTasksDelegate: State<List<Task>>,
    private val allOnDayDelegate: State<List<Task>>,
    private val showCompletedSubtasksDelegate: State<Boolean>,
    private val dragModeEnabledDelegate: MutableState<Boolean>,
    private val showSubtaskFieldWhenEmpty: SnapshotStateMap<String, Boolean>,
    private val subtaskDraftByRoot: SnapshotStateMap<String, String>,
    private val activeDragPointerYDelegate: MutableFloatState,
    private val onBeginPomodoroSession: (String) -> Unit,
    private val rootEditTaskDelegate: MutableState<Task?>,
    private val rootEditTitleDelegate: MutableState<String>,
    private val rootMoveTaskDelegate: MutableState<Task?>,
    private val pendingDeleteDelegate: MutableState<PendingTaskDelete?>,
    private val editTargetDelegate: MutableState<Task?>,
    private val editTitleDelegate: MutableState<String>,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // The header is the first list item, so it scrolls with the rows instead of staying fixed
        // above them.
        scope.item(content = { TasksScreenItemContent(showAllScreen, showDayPickerDelegate, selectedDateDelegate, viewModel) })

        scope.item(content = ComposableSingletonsTasksScreen.listHeaderSpacer)

        // When showAllScreen is true, roots come from allRootsDelegate; otherwise the day's list
        // from tasksDelegate is used, so both screens share this builder.
        val rootsToShow = if (showAllScreen) readAllRoots(allRootsDelegate) else readTasks(tasksDelegate)

        // An empty source yields exactly one message item instead of zero rows, and the message is
        // built with showAllScreen.
        if (rootsToShow.isEmpty()) {
            scope.item(content = { EmptyTasksMessage(showAllScreen)(this) })
        } else {
            // Each row's key is derived from its task through TaskIdSelector. Compose requires
            // item keys to be unique, so two roots yielding the same key would fail.
            scope.items(
                count = rootsToShow.size,
                key = ItemKeyAt({ TaskIdSelector(it as Task) }, rootsToShow),
                contentType = ItemContentTypeAt(NullItemKey, rootsToShow),
                itemContent = { index -> TasksScreenRootItem(
                    rootsToShow = rootsToShow,
                    showAllScreen = showAllScreen,
                    expandedRootIdsDelegate = expandedRootIdsDelegate,
                    allTasksDelegate = allTasksDelegate,
                    allOnDayDelegate = allOnDayDelegate,
                    showCompletedSubtasksDelegate = showCompletedSubtasksDelegate,
                    dragModeEnabledDelegate = dragModeEnabledDelegate,
                    showSubtaskFieldWhenEmpty = showSubtaskFieldWhenEmpty,
                    subtaskDraftByRoot = subtaskDraftByRoot,
                    activeDragPointerYDelegate = activeDragPointerYDelegate,
                    viewModel = viewModel,
                    onBeginPomodoroSession = onBeginPomodoroSession,
                    rootEditTaskDelegate = rootEditTaskDelegate,
                    rootEditTitleDelegate = rootEditTitleDelegate,
                    rootMoveTaskDelegate = rootMoveTaskDelegate,
                    pendingDeleteDelegate = pendingDeleteDelegate,
                    editTargetDelegate = editTargetDelegate,
                    editTitleDelegate = editTitleDelegate,
                )(this, index) },
            )
        }
    }
}
