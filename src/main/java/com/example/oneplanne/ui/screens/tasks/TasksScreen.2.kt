package com.example.oneplanne.ui.screens.tasks

import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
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
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.oneplanne.PomodoroApplication
import com.example.oneplanne.R
import com.example.oneplanne.data.Task
import java.time.LocalDate
import kotlinx.coroutines.delay

/**
 * The Material3 date picker APIs used below require this opt-in.
 */
@OptIn(
    ExperimentalMaterial3Api::class,
)
@Composable
fun TasksScreen(
    showAllScreen: Boolean = false,
    onBeginPomodoroSession: (String) -> Unit = {},
    viewModel: TasksViewModel = viewModel(
        factory = (LocalContext.current.applicationContext as PomodoroApplication).viewModelFactory,
    ),
) {
    val listState = rememberLazyListState()
    // Density is captured here because the dp-to-px conversions run inside the effect's coroutine.
    val listDensity = LocalDensity.current
    val tasksOnSelectedDate by viewModel.tasks.collectAsStateWithLifecycle()
    val allTasks by viewModel.allTasks.collectAsStateWithLifecycle()
    val allRootTasks by viewModel.allRootTasks.collectAsStateWithLifecycle()
    val allTasksOnDay by viewModel.allTasksOnSelectedDate.collectAsStateWithLifecycle()
    val expandedRootIds by viewModel.expandedRootIds.collectAsStateWithLifecycle()
    val selectedDate by viewModel.selectedDate.collectAsStateWithLifecycle()
    val showCompletedSubtasksOnDay by viewModel.showCompletedSubtasks.collectAsStateWithLifecycle()

    // This uses plain remember, so a pending delete confirmation closes on configuration change.
    // The open rename and move dialogs behave the same way.
    var deleteTarget by remember { mutableStateOf<PendingTaskDelete?>(null) }
    var showAddDialog by rememberSaveable { mutableStateOf(false) }
    var newTaskTitle by rememberSaveable { mutableStateOf("") }
    var addTaskPlanDate by remember { mutableStateOf(LocalDate.now()) }
    var showDayPickerDialog by remember { mutableStateOf(false) }
    var showAddTaskDatePicker by remember { mutableStateOf(false) }
    // Drafts are keyed by root id, so each card keeps its own unsent subtask text while the list
    // recomposes or reorders.
    val subtaskTitles = remember { mutableStateMapOf<String, String>() }
    // A root id is present only while its "add subtask" field was opened explicitly. The entry is
    // removed once a subtask is added.
    val subtaskFieldWhenEmpty = remember { mutableStateMapOf<String, Boolean>() }
    var subtaskTitleEdit by remember { mutableStateOf<Task?>(null) }
    var subTitle by remember { mutableStateOf("") }
    var rootTaskEdit by remember { mutableStateOf<Task?>(null) }
    var rootTitle by remember { mutableStateOf("") }
    var rootTaskForMove by remember { mutableStateOf<Task?>(null) }

    // This survives recreation while pointer Y does not. If it is restored as true, the loop idles
    // on NaN until the next drag position arrives.
    var dragModeEnabled by rememberSaveable { mutableStateOf(false) }
    var activeDragPointerY by remember { mutableFloatStateOf(Float.NaN) }
    var listTopInRootPx by remember { mutableFloatStateOf(Float.NaN) }
    var listBottomInRootPx by remember { mutableFloatStateOf(Float.NaN) }

    // While dragging, scroll the list when the pointer is near its top or bottom edge.
    LaunchedEffect(dragModeEnabled) {
        // A pointer within 72dp of the list's top or bottom edge triggers auto-scroll.
        val edgeThresholdPx = with(listDensity) { 72.dp.toPx() }
        // Each tick moves 14dp. With a 16ms delay that is at most about 62 ticks per second,
        // roughly 875dp per second, and less when scrollBy takes longer.
        val baseScrollPx = with(listDensity) { 14.dp.toPx() }
        // The effect restarts whenever drag mode flips. Turning it off clears the pointer so a
        // later drag cannot reuse a stale Y.
        if (!dragModeEnabled) {
            activeDragPointerY = Float.NaN
            return@LaunchedEffect
        }
        // This rechecks the state each tick. The key change also cancels the coroutine, so the
        // loop stops either way.
        while (dragModeEnabled) {
            val y = activeDragPointerY
            val top = listTopInRootPx
            val bottom = listBottomInRootPx
            // NaN marks "no active pointer" or "list not laid out yet". bottom > top skips a
            // zero-height list, so nothing scrolls until both bounds and a pointer Y are known.
            if (y.isFinite() && top.isFinite() && bottom.isFinite() && bottom > top) {
                // If the list is shorter than twice the threshold (144dp), the two edges cross;
                // the upward case is tested first, so a pointer in the overlap scrolls up.
                val topEdge = top + edgeThresholdPx
                val bottomEdge = bottom - edgeThresholdPx
                val calculatedScroll = when {
                    y < topEdge -> -baseScrollPx
                    y > bottomEdge -> baseScrollPx
                    else -> 0f
                }
                if (calculatedScroll != 0f) {
                    // scrollBy suspends and consumes only what is available, so at either end of
                    // the list a tick moves less or nothing.
                    listState.scrollBy(calculatedScroll)
                }
            }
            delay(16)
        }
    }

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
                .onGloballyPositioned {
                    // Bounds are in root coordinates and taken after the Scaffold padding, so they
                    // exclude the bars. Pointer Y passed to the drag callbacks must be in the same
                    // root space, or the edge test compares unrelated numbers.
                    listTopInRootPx = it.positionInRoot().y
                    listBottomInRootPx = it.positionInRoot().y + it.size.height
                },
            state = listState,
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            if (showAllScreen) {
                if (allRootTasks.isEmpty()) {
                    item {
                        Text(
                            "",
                            style = MaterialTheme.typography.bodyLarge,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                } else {
                    items(allRootTasks, key = { it.id }) { root ->
                        taskAllScreenRootCard(
                            root = root,
                            allTasks = allTasks,
                            subtaskDraft = subtaskTitles[root.id].orEmpty(),
                            onSubtaskDraftChange = { subtaskTitles[root.id] = it },
                            onAddSubtask = {
                                viewModel.addSubtask(root, subtaskTitles[root.id].orEmpty())
                                subtaskTitles[root.id] = ""
                            },
                        )
                    }
                }
            } else {
                item {
                    OutlinedButton(
                        onClick = { showDayPickerDialog = true },
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        Text(selectedDate.toString())
                    }
                }
                if (tasksOnSelectedDate.isEmpty()) {
                    item {
                        Text(
                            "",
                            style = MaterialTheme.typography.bodyLarge,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
                items(tasksOnSelectedDate, key = { it.id }) { root ->
                    key(root.id) {
                        taskSelectableRootWithSubtasksCard(
                            root = root,
                            expanded = expandedRootIds.contains(root.id),
                            onToggleExpand = { viewModel.toggleRootExpanded(root.id) },
                            showCompletedSubtasks = showCompletedSubtasksOnDay,
                            onToggleShowCompletedSubtasks = {
                                viewModel.toggleShowCompletedSubtasks()
                            },
                            onOpenPomodoro = { onBeginPomodoroSession(root.title) },
                            onOpenEditRoot = {
                                rootTaskEdit = root
                                rootTitle = root.title
                            },
                            onOpenMoveRoot = {
                                rootTaskForMove = root
                            },
                            onDeleteRoot = {
                                deleteTarget = PendingTaskDelete.Root(root)
                            },
                            onOpenEditSubtask = {
                                subtaskTitleEdit = it
                                subTitle = it.title
                            },
                            onDeleteSubtask = { st -> deleteTarget = PendingTaskDelete.Sub(st) },
                            childFromAll = allTasksOnDay,
                            dragModeEnabled = dragModeEnabled,
                            showSubtaskComposer = subtaskFieldWhenEmpty[root.id] == true,
                            subtaskDraft = subtaskTitles[root.id].orEmpty(),
                            onSubtaskDraftChange = { subtaskTitles[root.id] = it },
                            onAddSubtask = {
                                viewModel.addSubtask(root, subtaskTitles[root.id].orEmpty())
                                subtaskTitles[root.id] = ""
                                subtaskFieldWhenEmpty.remove(root.id)
                            },
                            onStartAddingSubtask = {
                                subtaskFieldWhenEmpty[root.id] = true
                            },
                            onMoveSubtask = { moved, targetIndex ->
                                viewModel.moveSubtask(moved, targetIndex)
                            },
                            onBeginDrag = { dragoverY ->
                                dragModeEnabled = true
                                activeDragPointerY = dragoverY
                            },
                            onDragEnded = {
                                dragModeEnabled = false
                                activeDragPointerY = Float.NaN
                            },
                            onDragPositionChanged = { dragoverY ->
                                activeDragPointerY = dragoverY
                            },
                        )
                    }
                }
            }
        }
    }
    if (showDayPickerDialog) {
        DatePickerWeekStartsMonday {
            // The picker state is created inside the if, so each opening starts from the current
            // selected date and is discarded when the dialog closes.
            val dayPickerState = rememberDatePickerState(
                initialSelectedDateMillis = localDateToPickerMillis(selectedDate),
            )
            DatePickerDialog(
                onDismissRequest = { showDayPickerDialog = false },
                modifier = Modifier.widthIn(max = 360.dp),
                properties = DialogProperties(
                    usePlatformDefaultWidth = false,
                    dismissOnBackPress = true,
                    dismissOnClickOutside = true,
                ),
                confirmButton = {
                    TextButton(
                        onClick = {
                            dayPickerState.selectedDateMillis?.let { millis ->
                                viewModel.setSelectedDate(pickerMillisToLocalDate(millis))
                            }
                            showDayPickerDialog = false
                        },
                    ) {
                        Text("")
                    }
                },
                dismissButton = {
                    TextButton(onClick = { showDayPickerDialog = false }) {
                        Text("")
                    }
                },
            ) {
                DatePicker(
                    state = dayPickerState,
                    colors = DatePickerDefaults.colors(
                        containerColor = androidx.compose.ui.graphics.Color.Transparent,
                    ),
                )
            }
        }
    }
    if (showAddTaskDatePicker) {
        DatePickerWeekStartsMonday {
            val addPickerState = rememberDatePickerState(
                initialSelectedDateMillis = localDateToPickerMillis(addTaskPlanDate),
            )
            DatePickerDialog(
                onDismissRequest = { showAddTaskDatePicker = false },
                modifier = Modifier.widthIn(max = 360.dp),
                properties = DialogProperties(
                    usePlatformDefaultWidth = false,
                    dismissOnBackPress = true,
                    dismissOnClickOutside = true,
                ),
                confirmButton = {
                    TextButton(
                        onClick = {
                            addPickerState.selectedDateMillis?.let { millis ->
                                addTaskPlanDate = pickerMillisToLocalDate(millis)
                            }
                            showAddTaskDatePicker = false
                        },
                    ) {
                        Text("")
                    }
                },
                dismissButton = {
                    TextButton(onClick = { showAddTaskDatePicker = false }) {
                        Text("")
                    }
                },
            ) {
                DatePicker(
                    state = addPickerState,
                    colors = DatePickerDefaults.colors(
                        containerColor = androidx.compose.ui.graphics.Color.Transparent,
                    ),
                )
            }
        }
    }
    if (showAddDialog) {
        AlertDialog(
            onDismissRequest = { showAddDialog = false },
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
                    OutlinedButton(
                        onClick = { showAddTaskDatePicker = true },
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        // LocalDate prints in ISO form, year-month-day.
                        Text("${addTaskPlanDate}")
                    }
                }
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        viewModel.addRootTask(newTaskTitle.trim(), addTaskPlanDate)
                        showAddDialog = false
                    },
                    enabled = newTaskTitle.isNotBlank(),
                ) { Text("") }
            },
            dismissButton = { TextButton(onClick = { showAddDialog = false }) { Text("") } },
        )
    }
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
                        viewModel.renameSubtask(st, subTitle.trim())
                        subtaskTitleEdit = null
                    },
                    enabled = subTitle.isNotBlank(),
                ) { Text("") }
            },
            dismissButton = { TextButton(onClick = { subtaskTitleEdit = null }) { Text("") } },
        )
    }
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
                        viewModel.renameRootTask(rt, rootTitle.trim())
                        rootTaskEdit = null
                    },
                    enabled = rootTitle.isNotBlank(),
                ) { Text("") }
            },
            dismissButton = { TextButton(onClick = { rootTaskEdit = null }) { Text("") } },
        )
    }
    rootTaskForMove?.let { rt ->
        DatePickerWeekStartsMonday {
            val movePickerState = rememberDatePickerState(
                initialSelectedDateMillis = localDateToPickerMillis(rt.planDate),
            )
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
                                viewModel.moveRootTaskToDate(rt, pickerMillisToLocalDate(millis))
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
                DatePicker(
                    state = movePickerState,
                    colors = DatePickerDefaults.colors(
                        containerColor = androidx.compose.ui.graphics.Color.Transparent,
                    ),
                )
            }
        }
    }
    // PendingTaskDelete has two cases, Root and Sub. The same target drives both the wording and
    // the delete call, so a new case must be added to both whens.
    deleteTarget?.let { target ->
        val (title, body) = when (target) {
            is PendingTaskDelete.Root ->
                "Удалить задачу?" to
                    "Будут удалены эта задача и все подзадачи. Действие нельзя отменить."
            is PendingTaskDelete.Sub ->
                "Удалить подзадачу?" to
                    "Подзадача будет удалена без возможности восстановления."
        }
        AlertDialog(
            onDismissRequest = { deleteTarget = null },
            title = { Text(title) },
            text = { Text(body) },
            confirmButton = {
                TextButton(
                    onClick = {
                        when (target) {
                            is PendingTaskDelete.Root -> viewModel.deleteRootTask(target.task)
                            is PendingTaskDelete.Sub -> viewModel.deleteSubtask(target.subtask)
                        }
                        deleteTarget = null
                    },
                ) { Text("") }
            },
            dismissButton = { TextButton(onClick = { deleteTarget = null }) { Text("") } },
        )
    }
}
