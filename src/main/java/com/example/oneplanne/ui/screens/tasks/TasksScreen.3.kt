package com.example.oneplanne.ui.screens.tasks

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.example.oneplanne.data.Task
import java.time.LocalDate

// Read and write helpers for the state that TasksScreen remembers.

internal fun readTasks(tasksDelegate: State<List<Task>>): List<Task> {
    // Reading value inside this helper still counts as a read by whichever composition or snapshot
    // observer called it, so that caller recomposes when the list changes. The other read helpers
    // here behave the same way.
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

/**
 * LocalDate is immutable, so callers cannot change the selected date through the returned object.
 * They must write new state instead.
 */
internal fun readSelectedDate(selectedDateDelegate: State<LocalDate>): LocalDate {
    val state = selectedDateDelegate
    return state.value
}

internal fun readShowCompletedSubtasks(showCompletedSubtasksDelegate: State<Boolean>): Boolean {
    val state = showCompletedSubtasksDelegate
    return state.value
}

/**
 * Passing null clears the pending request.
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
 * There is one pending-delete slot, so this replaces any earlier request, whether it was Root or
 * Sub, rather than queueing a second one.
 */
internal fun requestDeleteRoot(pendingDeleteState: MutableState<PendingTaskDelete?>, id: String) {
    pendingDeleteState.value = PendingTaskDelete.Root(id)
}

/**
 * This writes the same slot as requestDeleteRoot, so a subtask request overwrites a pending root
 * request and the other way round.
 */
internal fun requestDeleteSub(pendingDeleteState: MutableState<PendingTaskDelete?>, id: String) {
    pendingDeleteState.value = PendingTaskDelete.Sub(id)
}

private fun readShowAddDialog(showAddDialogDelegate: MutableState<Boolean>): Boolean {
    val state = showAddDialogDelegate
    return state.value
}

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

internal fun writeDialogPlanDate(dialogPlanDateDelegate: MutableState<LocalDate>, value: LocalDate) {
    val state = dialogPlanDateDelegate
    state.value = value
}

private fun readShowDayPicker(showDayPickerDelegate: MutableState<Boolean>): Boolean {
    val state = showDayPickerDelegate
    return state.value
}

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
 * Passing null clears the edit target.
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
 * Passing null clears the root being edited.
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
 * Passing null clears the root being moved.
 */
internal fun writeRootMoveTask(rootMoveTaskDelegate: MutableState<Task?>, value: Task?) {
    val state = rootMoveTaskDelegate
    state.value = value
}

internal fun readDragModeEnabled(dragModeEnabledDelegate: MutableState<Boolean>): Boolean {
    val state = dragModeEnabledDelegate
    return state.value
}

internal fun writeDragModeEnabled(dragModeEnabledDelegate: MutableState<Boolean>, value: Boolean) {
    val state = dragModeEnabledDelegate
    state.value = value
}

/**
 * floatValue reads the primitive directly, so frequent reads during a drag do not box a Float.
 */
private fun readActiveDragPointerY(activeDragPointerYDelegate: MutableFloatState): Float {
    val state = activeDragPointerYDelegate
    return state.floatValue
}

/**
 * Use floatValue rather than value so each write stays unboxed.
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
 * The name marks this as a root-relative pixel value. Compare it only with pointer positions in
 * the same coordinate space.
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
