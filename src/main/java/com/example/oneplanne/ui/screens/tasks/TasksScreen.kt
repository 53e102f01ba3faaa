/*
 * Shows a planner screen of root tasks and their subtasks, either for one selected day or for all
 * tasks. It also hosts the dialogs that add a task, rename a task, pick the day, move a task to
 * another day and delete. TasksScreen keeps UI state in remembered MutableState holders. It passes
 * the holders themselves, not their values, to the list content builder and to small action
 * objects, which read and write them through the helper functions below. A long-press drag on a
 * RootTaskRow reports the pointer's Y position back to the screen. While drag mode is on, a
 * polling loop uses that position and the measured list bounds to scroll the list near its edges.
 */
package com.example.oneplanne.ui.screens.tasks

import android.content.res.Configuration
import android.os.LocaleList
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Locale
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDefaults
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.oneplanne.PomodoroApplication
import com.example.oneplanne.R
import com.example.oneplanne.data.Task
import kotlinx.coroutines.delay
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.ui.Alignment
import androidx.compose.ui.zIndex
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.style.TextDecoration

/**
 * Formats a day as two-digit day and month and a four-digit year joined by dots, in the Russian
 * locale, followed by a quoted literal that the pattern copies as is.
 */
internal val ruDateHeader =
    DateTimeFormatter.ofPattern("dd.MM.yyyy 'г.'", java.util.Locale("ru", "RU"))

/**
 * Same day pattern without the suffix; RootTaskRow uses it for the plan date shown under the title
 * when showDateInTitle is set.
 */
internal val ruShortDate = DateTimeFormatter.ofPattern("dd.MM.yyyy", java.util.Locale("ru", "RU"))

/**
 * Неделя в сетке даты всегда с понедельника — принудительно de-DE.
 */
@Composable
private fun DatePickerWeekStartsMonday(content: @Composable () -> Unit) {
    // Copying the current configuration leaves the activity's own configuration untouched; only
    // the copy gets the German locale list.
    val context = LocalContext.current
    val config = Configuration(context.resources.configuration)
    config.setLocales(LocaleList(Locale.forLanguageTag("de-DE")))
    // Only composables inside content that read LocalConfiguration see the replaced locale. The
    // picker's week layout follows it, and so can any other locale-dependent formatting placed
    // inside content.
    CompositionLocalProvider(LocalConfiguration provides config) {
        content()
    }
}

/**
 * DatePickerState works with UTC-midnight milliseconds, so a LocalDate is anchored at UTC
 * midnight. A date N days after the epoch becomes N × 86,400,000 ms. The conversion must use UTC
 * on both sides: with a local zone on one side only, a +3 h offset would move the value by hours
 * and could land it on the neighbouring day.
 */
private fun localDateToPickerMillis(date: LocalDate): Long =
    date.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()

/**
 * Inverse of localDateToPickerMillis. Any millisecond value inside the same UTC day maps back to
 * the same LocalDate, so a round trip returns the original date.
 */
internal fun pickerMillisToLocalDate(millis: Long): LocalDate =
    Instant.ofEpochMilli(millis).atZone(ZoneOffset.UTC).toLocalDate()

@OptIn(
    ExperimentalMaterial3Api::class,
)
/**
 * Builds the screen and its dialogs from view model flows and remembered state. The default
 * viewModel uses the application's factory through an `as` cast, which throws ClassCastException
 * if the application object is not a PomodoroApplication.
 */
@Composable
fun TasksScreen(
    showAllScreen: Boolean = false,
    onBeginPomodoroSession: (String) -> Unit = {},
    viewModel: TasksViewModel = viewModel(
        factory = (LocalContext.current.applicationContext as PomodoroApplication).viewModelFactory,
    ),
) {
    // Shared by the LazyColumn and the drag auto-scroll loop, which scrolls it programmatically.
    val listState = rememberLazyListState()
    // Captured during composition so the auto-scroll coroutine can convert dp to px outside of
    // composition.
    val listDensity = LocalDensity.current
    // Kept as State objects rather than unwrapped values, so the list content builder reads them
    // where it needs them.
    val tasksOnSelectedDate = viewModel.tasks.collectAsStateWithLifecycle()
    val allTasks = viewModel.allTasks.collectAsStateWithLifecycle()
    val allRootTasks = viewModel.allRootTasks.collectAsStateWithLifecycle()
    val allTasksOnDay = viewModel.allTasksOnSelectedDate.collectAsStateWithLifecycle()
    val expandedRootIds = viewModel.expandedRootIds.collectAsStateWithLifecycle()
    val selectedDateState = viewModel.selectedDate.collectAsStateWithLifecycle()
    val selectedDate by selectedDateState
    val showCompletedSubtasksOnDay = viewModel.showCompletedSubtasks.collectAsStateWithLifecycle()
    // Decides, near the end of this function, whether a requested delete runs immediately or first
    // shows a confirmation dialog.
    val confirmTaskDeletion by viewModel.confirmTaskDeletion.collectAsStateWithLifecycle()
    // The header's arrow sets this flag; it is cleared on leaving, so the Tasks tab opens on its day.
    val showAllFlag by viewModel.showAll.collectAsStateWithLifecycle()
    // Shadows the parameter. The all-tasks view is shown if the caller asks for it or the view
    // model flag is set.
    val showAllScreen = showAllScreen || showAllFlag
    // Keyed on viewModel, so the reset runs when this screen leaves composition or the view model
    // instance changes.
    DisposableEffect(viewModel) { onDispose { viewModel.setShowAll(false) } }

    // Null means no delete is pending; a Root or Sub value triggers the delete flow at the end of
    // this function.
    val deleteTargetState = remember { mutableStateOf<PendingTaskDelete?>(null) }
    val deleteTarget by deleteTargetState
    val showAddDialogState = ShowAddDialogState()
    var showAddDialog by showAddDialogState
    val newTaskTitleState = NewTitleState()
    var newTaskTitle by newTaskTitleState
    // Plan date for a new task. The floating button resets it each time the add dialog opens, and
    // the add-date picker overwrites it.
    val addTaskPlanDateState = remember { mutableStateOf(LocalDate.now()) }
    var addTaskPlanDate by addTaskPlanDateState
    val showDayPickerDialogState = remember { mutableStateOf(false) }
    val showDayPickerDialog by showDayPickerDialogState
    val showAddTaskDatePickerState = remember { mutableStateOf(false) }
    var showAddTaskDatePicker by showAddTaskDatePickerState
    // Draft subtask titles keyed by root id. The state map makes the list recompose when a draft
    // changes.
    val subtaskTitles = remember { mutableStateMapOf<String, String>() }
    // A root id is present once its "add subtask" field was opened explicitly.
    val subtaskFieldWhenEmpty = remember { mutableStateMapOf<String, Boolean>() }
    // A non-null task opens the rename dialog for a subtask, and subTitle holds the text being
    // edited.
    val subtaskTitleEditState = remember { mutableStateOf<Task?>(null) }
    var subtaskTitleEdit by subtaskTitleEditState
    val subTitleState = remember { mutableStateOf("") }
    var subTitle by subTitleState
    // A non-null task opens the rename dialog for a root task, and rootTitle holds the text being
    // edited.
    val rootTaskEditState = remember { mutableStateOf<Task?>(null) }
    var rootTaskEdit by rootTaskEditState
    val rootTitleState = remember { mutableStateOf("") }
    var rootTitle by rootTitleState
    // A non-null task opens the move-to-day picker, which starts at that task's own plan date.
    val rootTaskForMoveState = remember { mutableStateOf<Task?>(null) }
    var rootTaskForMove by rootTaskForMoveState

    val dragModeEnabledState = DragModeEnabledState()
    val dragModeEnabled by dragModeEnabledState
    // Pointer Y in root coordinates during a drag. NaN means no position is known, which pauses
    // auto-scrolling.
    val activeDragPointerYState = remember { mutableFloatStateOf(Float.NaN) }
    var activeDragPointerY by activeDragPointerYState
    // Top and bottom of the list in root coordinates, set from its layout callback. They stay NaN
    // until the first layout.
    val listTopInRootPxState = remember { mutableFloatStateOf(Float.NaN) }
    val listTopInRootPx by listTopInRootPxState
    val listBottomInRootPxState = remember { mutableFloatStateOf(Float.NaN) }
    val listBottomInRootPx by listBottomInRootPxState

    // While dragging, scroll the list when the pointer is near its top or bottom edge.
    LaunchedEffect(dragModeEnabled) {
        // Worked example at density 2: a 72 dp threshold is 144 px and a 14 dp step is 28 px.
        val edgeThresholdPx = with(listDensity) { 72.dp.toPx() }
        val baseScrollPx = with(listDensity) { 14.dp.toPx() }
        // The effect restarts whenever dragModeEnabled flips. Turning it off clears the pointer so
        // stale positions are not reused by the next drag.
        if (!dragModeEnabled) {
            activeDragPointerY = Float.NaN
            return@LaunchedEffect
        }
        // Each pass re-reads the delegated states, so it sees new pointer positions and list
        // bounds without restarting. With top 200 and bottom 1800 at density 2, the edges are 344
        // and 1656. A pointer at 300 scrolls by −28 px per pass, one at 1000 does not scroll, and
        // one at 1700 scrolls by +28 px.
        while (dragModeEnabled) {
            val y = activeDragPointerY
            val top = listTopInRootPx
            val bottom = listBottomInRootPx
            // Skips the pass until the pointer and both bounds are known and the list has a
            // positive height.
            if (y.isFinite() && top.isFinite() && bottom.isFinite() && bottom > top) {
                val topEdge = top + edgeThresholdPx
                val bottomEdge = bottom - edgeThresholdPx
                val calculatedScroll = when {
                    y < topEdge -> -baseScrollPx
                    y > bottomEdge -> baseScrollPx
                    else -> 0f
                }
                if (calculatedScroll != 0f) {
                    // A negative amount scrolls toward the start of the list. scrollBy suspends,
                    // so changing the key cancels a scroll in progress.
                    listState.scrollBy(calculatedScroll)
                }
            }
            // One step about every 16 ms is roughly 60 steps a second, so a 14 dp step moves about
            // 840 dp per second near an edge.
            delay(16)
        }
    }

    // The floating button resets the title and picks the default plan date. That is today in the
    // all-tasks view, otherwise the day being viewed.
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        floatingActionButton = {
            FloatingActionButton(
                onClick = {
                    newTaskTitle = ""
                    addTaskPlanDate = if (showAllScreen) LocalDate.now() else selectedDate
                    showAddDialog = true
                },
            ) {
                Icon(painter = painterResource(id = R.drawable.ic_add_foreground), contentDescription = null)
            }
        },
    ) { padding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .onGloballyPositioned(ListBoundsAction(listTopInRootPxState, listBottomInRootPxState)),
            state = listState,
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            content = TasksScreenLazyColumnContent(
                showAllScreen = showAllScreen,
                showDayPickerDelegate = showDayPickerDialogState,
                selectedDateDelegate = selectedDateState,
                viewModel = viewModel,
                allRootsDelegate = allRootTasks,
                tasksDelegate = tasksOnSelectedDate,
                expandedRootIdsDelegate = expandedRootIds,
                allTasksDelegate = allTasks,
                allOnDayDelegate = allTasksOnDay,
                showCompletedSubtasksDelegate = showCompletedSubtasksOnDay,
                dragModeEnabledDelegate = dragModeEnabledState,
                showSubtaskFieldWhenEmpty = subtaskFieldWhenEmpty,
                subtaskDraftByRoot = subtaskTitles,
                activeDragPointerYDelegate = activeDragPointerYState,
                onBeginPomodoroSession = onBeginPomodoroSession,
                rootEditTaskDelegate = rootTaskEditState,
                rootEditTitleDelegate = rootTitleState,
                rootMoveTaskDelegate = rootTaskForMoveState,
                pendingDeleteDelegate = deleteTargetState,
                editTargetDelegate = subtaskTitleEditState,
                editTitleDelegate = subTitleState,
            ),
        )
    }
    // The picker state is remembered inside this branch. Closing the dialog drops it, and
    // reopening starts again from the current selectedDate.
    if (showDayPickerDialog) {
        DatePickerWeekStartsMonday {
            val dayPickerState = rememberDatePickerState(
                initialSelectedDateMillis = localDateToPickerMillis(selectedDate),
            )
            // The platform default width is turned off, so the dialog is capped at 360 dp instead.
            DatePickerDialog(
                onDismissRequest = TasksScreenDayPickerDismiss(showDayPickerDialogState),
                modifier = Modifier.widthIn(max = 360.dp),
                properties = DialogProperties(
                    usePlatformDefaultWidth = false,
                    dismissOnBackPress = true,
                    dismissOnClickOutside = true,
                ),
                confirmButton = {
                    TasksScreenDayPickerConfirmButton(dayPickerState, viewModel, showDayPickerDialogState)()
                },
                dismissButton = {
                    TasksScreenDayPickerCancelButton(showDayPickerDialogState)()
                },
            ) {
                // The content builder returns a lambda that is invoked with the dialog's
                // ColumnScope receiver.
                TasksScreenDayPickerContent(dayPickerState)(this)
            }
        }
    }
    // The initial selection comes from addTaskPlanDate, and the confirm action receives that
    // holder to write the chosen day back.
    if (showAddTaskDatePicker) {
        DatePickerWeekStartsMonday {
            val addPickerState = rememberDatePickerState(
                initialSelectedDateMillis = localDateToPickerMillis(addTaskPlanDate),
            )
            DatePickerDialog(
                onDismissRequest = TasksScreenAddDatePickerDismiss(showAddTaskDatePickerState),
                modifier = Modifier.widthIn(max = 360.dp),
                properties = DialogProperties(
                    usePlatformDefaultWidth = false,
                    dismissOnBackPress = true,
                    dismissOnClickOutside = true,
                ),
                confirmButton = {
                    TasksScreenAddDatePickerConfirmButton(addPickerState, addTaskPlanDateState, showAddTaskDatePickerState)()
                },
                dismissButton = {
                    TextButton(onClick = TasksScreenAddDatePickerCancel(showAddTaskDatePickerState)) {
                        Text("")
                    }
                },
            ) {
                AddDatePickerContent(addPickerState)
            }
        }
    }
    // The confirm button is enabled only while the title has non-whitespace text.
    if (showAddDialog) {
        AlertDialog(
            onDismissRequest = { CloseAddDialogAction(showAddDialogState) },
            title = { Text("") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    OutlinedTextField(
                        value = newTaskTitle,
                        onValueChange = { newTaskTitle = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("") },
                        singleLine = true,
                    )
                    // Opens the add-date picker over this dialog; the add dialog stays open
                    // underneath.
                    OutlinedButton(
                        onClick = { showAddTaskDatePicker = true },
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        // Uses LocalDate.toString, which gives ISO-8601 year-month-day, not the
                        // Russian formatters above.
                        Text("${addTaskPlanDate}")
                    }
                }
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        AddTaskAction(viewModel, newTaskTitleState, addTaskPlanDateState, showAddDialogState)
                    },
                    enabled = newTaskTitle.isNotBlank(),
                ) { Text("") }
            },
            dismissButton = { TextButton(onClick = { CloseAddDialogAction(showAddDialogState) }) { Text("") } },
        )
    }
    // Because the button is enabled only when the text is not blank, the trimmed title sent to the
    // view model is never empty. For example, "  call " is saved as "call".
    subtaskTitleEdit?.let { st ->
        AlertDialog(
            onDismissRequest = { subtaskTitleEdit = null },
            title = { Text("") },
            text = {
                OutlinedTextField(
                    value = subTitle,
                    onValueChange = { subTitle = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("") },
                    singleLine = true,
                )
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        viewModel.updateTaskTitle(st.id, subTitle.trim())
                        subtaskTitleEdit = null
                    },
                    enabled = subTitle.isNotBlank(),
                ) { Text("") }
            },
            dismissButton = { TextButton(onClick = { subtaskTitleEdit = null }) { Text("") } },
        )
    }
    // Same rule as the subtask dialog: the title is trimmed and must be non-blank to confirm.
    rootTaskEdit?.let { rt ->
        AlertDialog(
            onDismissRequest = { rootTaskEdit = null },
            title = { Text("") },
            text = {
                OutlinedTextField(
                    value = rootTitle,
                    onValueChange = { rootTitle = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("") },
                    singleLine = true,
                )
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        viewModel.updateTaskTitle(rt.id, rootTitle.trim())
                        rootTaskEdit = null
                    },
                    enabled = rootTitle.isNotBlank(),
                ) { Text("") }
            },
            dismissButton = { TextButton(onClick = { rootTaskEdit = null }) { Text("") } },
        )
    }
    // Like the other pickers, the state is recreated each time a task is chosen, starting from
    // that task's planDate.
    rootTaskForMove?.let { rt ->
        DatePickerWeekStartsMonday {
            val movePickerState = rememberDatePickerState(
                initialSelectedDateMillis = localDateToPickerMillis(rt.planDate),
            )
            // If the user cleared the selection, selectedDateMillis is null. Then nothing moves,
            // but the dialog still closes.
            DatePickerDialog(
                onDismissRequest = { rootTaskForMove = null },
                modifier = Modifier.widthIn(max = 360.dp),
                properties = DialogProperties(
                    usePlatformDefaultWidth = false,
                    dismissOnBackPress = true,
                    dismissOnClickOutside = true,
                ),
                confirmButton = {
                    TextButton(
                        onClick = {
                            movePickerState.selectedDateMillis?.let { millis ->
                                viewModel.moveRootToDate(rt.id, pickerMillisToLocalDate(millis))
                            }
                            rootTaskForMove = null
                        },
                    ) {
                        Text("")
                    }
                },
                dismissButton = {
                    TextButton(onClick = { rootTaskForMove = null }) {
                        Text("")
                    }
                },
            ) {
                // A transparent container lets the dialog's own surface colour show behind the
                // picker.
                DatePicker(
                    state = movePickerState,
                    colors = DatePickerDefaults.colors(
                        containerColor = androidx.compose.ui.graphics.Color.Transparent,
                    ),
                )
            }
        }
    }
    // With confirmation off, a requested delete runs at once.
    deleteTarget?.takeIf { !confirmTaskDeletion }?.let { SideEffect(DeleteConfirmAction(it, viewModel, deleteTargetState)) }
    // The title and body differ by kind. The root variant warns that the task and all its subtasks
    // are removed.
    deleteTarget?.takeIf { confirmTaskDeletion }?.let { target ->
        val (title, body) = when (target) {
            is PendingTaskDelete.Root ->
                "Удалить задачу?" to
                    "Будут удалены эта задача и все подзадачи. Действие нельзя отменить."
            is PendingTaskDelete.Sub ->
                "Удалить подзадачу?" to
                    "Подзадача будет удалена без возможности восстановления."
        }
        // Dismissing or cancelling only clears the pending delete; nothing is deleted.
        AlertDialog(
            onDismissRequest = ClearPendingDeleteAction(deleteTargetState),
            title = { Text(title) },
            text = { Text(body) },
            confirmButton = {
                TextButton(
                    onClick = DeleteConfirmAction(target, viewModel, deleteTargetState),
                ) { Text("") }
            },
            dismissButton = { TextButton(onClick = ClearPendingDeleteAction(deleteTargetState)) { Text("") } },
        )
    }
}

// Read and write helpers for the state that TasksScreen remembers.

internal fun readTasks(tasksDelegate: State<List<Task>>): List<Task> {
    // Reading value from inside a composable subscribes that composition to the state, so the
    // caller recomposes when it changes.
    val state = tasksDelegate
    return state.value
}

internal fun readAllTasks(allTasksDelegate: State<List<Task>>): List<Task> {
    val state = allTasksDelegate
    return state.value
}

internal fun readAllRoots(allRootsDelegate: State<List<Task>>): List<Task> {
    val state = allRootsDelegate
    return state.value
}

internal fun readAllOnDay(allOnDayDelegate: State<List<Task>>): List<Task> {
    val state = allOnDayDelegate
    return state.value
}

internal fun readExpandedRootIds(expandedRootIdsDelegate: State<Set<String>>): Set<String> {
    val state = expandedRootIdsDelegate
    return state.value
}

internal fun readSelectedDate(selectedDateDelegate: State<LocalDate>): LocalDate {
    val state = selectedDateDelegate
    return state.value
}

internal fun readShowCompletedSubtasks(showCompletedSubtasksDelegate: State<Boolean>): Boolean {
    val state = showCompletedSubtasksDelegate
    return state.value
}

/**
 * Writing null ends the delete flow. A non-null value makes TasksScreen either delete at once or
 * ask first, depending on confirmTaskDeletion.
 */
internal fun writePendingDelete(pendingDeleteDelegate: MutableState<PendingTaskDelete?>, value: PendingTaskDelete?) {
    val state = pendingDeleteDelegate
    state.value = value
}

private fun readPendingDelete(pendingDeleteDelegate: MutableState<PendingTaskDelete?>): PendingTaskDelete? {
    val state = pendingDeleteDelegate
    return state.value
}

/**
 * Stores a Root request, whose confirmation text covers the task and all its subtasks.
 */
internal fun requestDeleteRoot(pendingDeleteState: MutableState<PendingTaskDelete?>, id: String) {
    pendingDeleteState.value = PendingTaskDelete.Root(id)
}

/**
 * Stores a Sub request, whose confirmation text covers a single subtask.
 */
internal fun requestDeleteSub(pendingDeleteState: MutableState<PendingTaskDelete?>, id: String) {
    pendingDeleteState.value = PendingTaskDelete.Sub(id)
}

private fun readShowAddDialog(showAddDialogDelegate: MutableState<Boolean>): Boolean {
    val state = showAddDialogDelegate
    return state.value
}

/**
 * True shows the add-task dialog on the next recomposition of TasksScreen.
 */
internal fun writeShowAddDialog(showAddDialogDelegate: MutableState<Boolean>, value: Boolean) {
    val state = showAddDialogDelegate
    state.value = value
}

internal fun readNewTitle(newTitleDelegate: MutableState<String>): String {
    val state = newTitleDelegate
    return state.value
}

internal fun writeNewTitle(newTitleDelegate: MutableState<String>, value: String) {
    val state = newTitleDelegate
    state.value = value
}

internal fun readDialogPlanDate(dialogPlanDateDelegate: MutableState<LocalDate>): LocalDate {
    val state = dialogPlanDateDelegate
    return state.value
}

/**
 * Sets the plan date the add dialog shows on its date button and uses for the new task.
 */
internal fun writeDialogPlanDate(dialogPlanDateDelegate: MutableState<LocalDate>, value: LocalDate) {
    val state = dialogPlanDateDelegate
    state.value = value
}

private fun readShowDayPicker(showDayPickerDelegate: MutableState<Boolean>): Boolean {
    val state = showDayPickerDelegate
    return state.value
}

/**
 * True shows the day picker, which starts at the currently selected day.
 */
internal fun writeShowDayPicker(showDayPickerDelegate: MutableState<Boolean>, value: Boolean) {
    val state = showDayPickerDelegate
    state.value = value
}

private fun readShowAddDatePicker(showAddDatePickerDelegate: MutableState<Boolean>): Boolean {
    val state = showAddDatePickerDelegate
    return state.value
}

internal fun writeShowAddDatePicker(showAddDatePickerDelegate: MutableState<Boolean>, value: Boolean) {
    val state = showAddDatePickerDelegate
    state.value = value
}

private fun readEditTarget(editTargetDelegate: MutableState<Task?>): Task? {
    val state = editTargetDelegate
    return state.value
}

/**
 * A non-null task opens the subtask rename dialog. That dialog edits whatever text editTitle holds
 * at that moment.
 */
internal fun writeEditTarget(editTargetDelegate: MutableState<Task?>, value: Task?) {
    val state = editTargetDelegate
    state.value = value
}

internal fun readEditTitle(editTitleDelegate: MutableState<String>): String {
    val state = editTitleDelegate
    return state.value
}

internal fun writeEditTitle(editTitleDelegate: MutableState<String>, value: String) {
    val state = editTitleDelegate
    state.value = value
}

private fun readRootEditTask(rootEditTaskDelegate: MutableState<Task?>): Task? {
    val state = rootEditTaskDelegate
    return state.value
}

/**
 * A non-null task opens the root rename dialog, which edits rootEditTitle's current text.
 */
internal fun writeRootEditTask(rootEditTaskDelegate: MutableState<Task?>, value: Task?) {
    val state = rootEditTaskDelegate
    state.value = value
}

internal fun readRootEditTitle(rootEditTitleDelegate: MutableState<String>): String {
    val state = rootEditTitleDelegate
    return state.value
}

internal fun writeRootEditTitle(rootEditTitleDelegate: MutableState<String>, value: String) {
    val state = rootEditTitleDelegate
    state.value = value
}

private fun readRootMoveTask(rootMoveTaskDelegate: MutableState<Task?>): Task? {
    val state = rootMoveTaskDelegate
    return state.value
}

/**
 * A non-null task opens the move picker; writing null closes it without moving anything.
 */
internal fun writeRootMoveTask(rootMoveTaskDelegate: MutableState<Task?>, value: Task?) {
    val state = rootMoveTaskDelegate
    state.value = value
}

internal fun readDragModeEnabled(dragModeEnabledDelegate: MutableState<Boolean>): Boolean {
    val state = dragModeEnabledDelegate
    return state.value
}

/**
 * The auto-scroll LaunchedEffect in TasksScreen is keyed on this value. Flipping it restarts the
 * loop, and false also resets the pointer Y to NaN.
 */
internal fun writeDragModeEnabled(dragModeEnabledDelegate: MutableState<Boolean>, value: Boolean) {
    val state = dragModeEnabledDelegate
    state.value = value
}

/**
 * floatValue reads the primitive float without boxing.
 */
private fun readActiveDragPointerY(activeDragPointerYDelegate: MutableFloatState): Float {
    val state = activeDragPointerYDelegate
    return state.floatValue
}

/**
 * The value must be in root coordinates to compare with the list bounds. NaN pauses
 * auto-scrolling.
 */
internal fun writeActiveDragPointerY(activeDragPointerYDelegate: MutableFloatState, value: Float) {
    val state = activeDragPointerYDelegate
    state.floatValue = value
}

private fun readListTopInRootPx(listTopInRootPxDelegate: MutableFloatState): Float {
    val state = listTopInRootPxDelegate
    return state.floatValue
}

/**
 * Written from the list's layout callback, so it follows padding and any layout change.
 */
internal fun writeListTopInRootPx(listTopInRootPxDelegate: MutableFloatState, value: Float) {
    val state = listTopInRootPxDelegate
    state.floatValue = value
}

private fun readListBottomInRootPx(listBottomInRootPxDelegate: MutableFloatState): Float {
    val state = listBottomInRootPxDelegate
    return state.floatValue
}

internal fun writeListBottomInRootPx(listBottomInRootPxDelegate: MutableFloatState, value: Float) {
    val state = listBottomInRootPxDelegate
    state.floatValue = value
}

/**
 * Draws one root task: a checkbox, the title with an optional plan date, an expand arrow, an
 * actions menu and a subtask progress bar. A long-press drag moves the row visually through
 * translationY. The gesture handlers receive the row's state holders and the parent's callbacks,
 * so they can report drag mode, pointer Y and reorder steps.
 */
@Composable
internal fun RootTaskRow(
    root: Task,
    expanded: Boolean,
    hasSubtasks: Boolean,
    onDragModeChange: (Boolean) -> Unit,
    onDragPointerYInList: (Float) -> Unit,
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
    // A fixed step handed to the drag-move handler alongside the measured row height.
    val dragFallbackStepPx = with(density) { 44.dp.toPx() }
    val dragElevationPx = with(density) { 8.dp.toPx() }
    // Open state of the actions menu. Each menu action receives this holder together with its
    // callback.
    val menuOpenState = remember { mutableStateOf(false) }
    var menuOpen by menuOpenState
    // Vertical drag offset that the gesture handlers accumulate and reset, and that the graphics
    // layer applies as translationY.
    val dragAccumulatedYState = remember { mutableFloatStateOf(0f) }
    val dragAccumulatedY by dragAccumulatedYState
    // Height and top of the row, refreshed on every layout pass. The handlers get the holders, so
    // they read the latest values.
    val rowHeightPxState = remember { mutableFloatStateOf(0f) }
    var rowHeightPx by rowHeightPxState
    val rowTopInRootPxState = remember { mutableFloatStateOf(0f) }
    var rowTopInRootPx by rowTopInRootPxState
    val isDraggingState = remember { mutableStateOf(false) }
    val isDragging by isDraggingState

    // Raising zIndex while dragging draws this row above its neighbours as it slides over them.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .zIndex(if (isDragging) 1f else 0f)
            .graphicsLayer {
                // Translation moves only the drawing, not the layout, so neighbouring rows keep
                // their places until a reorder callback fires.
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
                // An unmeasured height of 0 becomes 1.
                rowHeightPx = lc.size.height.toFloat().coerceAtLeast(1f)
            }
            .pointerInput(root.id) {
                // Keyed on root.id, so the detector restarts when this slot shows another task.
                // Drags begin only after a long press, so plain taps still reach the checkbox, the
                // row and the menu.
                detectDragGesturesAfterLongPress(
                    onDragStart = RootTaskRowDragStart(onDragModeChange, dragAccumulatedYState, isDraggingState),
                    onDrag = RootTaskRowDragMove(
                        onDragPointerYInList,
                        dragFallbackStepPx,
                        onDragMoveDown,
                        onDragMoveUp,
                        rowTopInRootPxState,
                        dragAccumulatedYState,
                        rowHeightPxState,
                    ),
                    onDragEnd = RootTaskRowDragEnd(onDragModeChange, onDragPointerYInList, dragAccumulatedYState, isDraggingState),
                    onDragCancel = RootTaskRowDragCancel(onDragModeChange, onDragPointerYInList, dragAccumulatedYState, isDraggingState)
                )
            },
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Passes the new checked value straight to onToggleDone.
        Checkbox(
            checked = root.done,
            onCheckedChange = onToggleDone
        )
        // Only this inner area responds to onRowClick, so taps on the checkbox and the menu button
        // do not trigger it.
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
            // The arrow appears only when the root has subtasks; its direction and description
            // follow expanded.
            if (hasSubtasks) {
                Icon(
                    imageVector = if (expanded) Icons.Default.KeyboardArrowDown else Icons.Default.KeyboardArrowRight,
                    contentDescription = if (expanded) "Свернуть подзадачи" else "Раскрыть подзадачи",
                    tint = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
        // The Box anchors the dropdown menu to the actions button.
        Box {
            IconButton(onClick = { menuOpen = true }) {
                Icon(Icons.Filled.MoreVert, contentDescription = "Действия")
            }
            DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                DropdownMenuItem(
                    text = { Text("Начать фокус") },
                    onClick = RootTaskRowStartPomodoroAction(onStartPomodoro, menuOpenState)
                )
                DropdownMenuItem(
                    text = { Text("Редактировать") },
                    onClick = RootTaskRowEditAction(onEdit, menuOpenState)
                )
                DropdownMenuItem(
                    text = { Text("Перенести на день") },
                    onClick = RootTaskRowMoveToDayAction(onMoveToDay, menuOpenState)
                )
                DropdownMenuItem(
                    text = { Text("+7 дней") },
                    onClick = RootTaskRowMovePlusWeekAction(onMovePlusWeek, menuOpenState)
                )
                DropdownMenuItem(
                    text = { Text("Удалить") },
                    onClick = RootTaskRowDeleteAction(onDelete, menuOpenState)
                )
            }
        }
    }
        // With 2 of 5 subtasks done, progress is 0.4. With no subtasks, a done root shows 1 and an
        // open one shows 0.
        val progress = when {
            subtaskTotalCount > 0 -> subtaskDoneCount.toFloat() / subtaskTotalCount.toFloat()
            root.done -> 1f
            else -> 0f
        }
        // coerceIn keeps the bar within 0 to 1 even if the done count exceeds the total. The start
        // padding is applied after the half-width size, so it comes out of that half.
        LinearProgressIndicator(
            progress = { progress.coerceIn(0f, 1f) },
            modifier = Modifier
                .fillMaxWidth(0.5f)
                .height(3.dp)
                .padding(start = 48.dp)
        )
    }
}
