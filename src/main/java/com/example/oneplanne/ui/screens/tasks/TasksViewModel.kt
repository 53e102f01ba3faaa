package com.example.oneplanne.ui.screens.tasks

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.oneplanne.data.Task
import com.example.oneplanne.data.UserPreferencesRepository
import java.time.LocalDate
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The init coroutine runs these two repository calls in sequence, so the active-task repair starts
 * only after the plan-date step has finished.
 */
class TasksViewModel(
    private val repository: UserPreferencesRepository
) : ViewModel() {

    init {
        viewModelScope.launch {
            repository.ensureLegacyTasksHavePlanDate()
            repository.repairActiveTaskIdIfInvalid()
        }
    }

    /**
     * The initial value is today's date in the system default time zone, read once when the
     * ViewModel is created.
     */
    private val _selectedDate = MutableStateFlow(LocalDate.now())
    val selectedDate: StateFlow<LocalDate> = _selectedDate.asStateFlow()

    private val _expandedRootIds = MutableStateFlow<Set<String>>(emptySet())
    val expandedRootIds: StateFlow<Set<String>> = _expandedRootIds.asStateFlow()

    /** Set by the Tasks tab's header to show all dates instead of the selected day. */
    private val _showAll = MutableStateFlow(false)
    val showAll: StateFlow<Boolean> = _showAll.asStateFlow()

    /** Všechny úkoly (kořeny i podúkoly) pro vybrané datum. */
    val allTasksOnSelectedDate: StateFlow<List<Task>> = combine(
        repository.tasks,
        _selectedDate
    ) { all, date ->
        all.filter { it.planDate == date }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /** Jen kořenové úkoly pro vybrané datum v pořadí z repozitáře; hotové jsou dole, nebo skryté. */
    val tasks: StateFlow<List<Task>> = combine(
        repository.tasks,
        _selectedDate,
        repository.showCompletedTasks
    ) { all, date, showCompleted ->
        val roots = all
            .filter { it.planDate == date && it.parentId == null }
        // partition is stable. For example, [A done, B, C done, D] becomes [B, D, A, C].
        if (showCompleted) roots.reorderDoneToBottom()
        else roots.filter { !it.done }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /** Všechny úkoly ze stejného zdroje jako [tasks]. */
    val allTasks: StateFlow<List<Task>> = repository.tasks.stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5000),
        emptyList()
    )

    /** Všechny kořenové úkoly seřazené podle planDate vzestupně; hotové jsou v rámci dne dole, nebo skryté. */
    val allRootTasks: StateFlow<List<Task>> = combine(
        repository.tasks,
        repository.showCompletedTasks
    ) { all, showCompleted ->
        val roots = all.filter { it.parentId == null }.sortedBy { it.planDate }
        if (showCompleted) roots.reorderDoneToBottomByDate() else roots.filter { !it.done }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * WhileSubscribed(5000) keeps the upstream flow alive for 5 seconds after the last subscriber
     * leaves. Until a value arrives, this reads true.
     */
    val showCompletedSubtasks: StateFlow<Boolean> = repository.showCompletedSubtasks
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), true)

    val showCompletedTasks: StateFlow<Boolean> = repository.showCompletedTasks
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), true)

    /**
     * Until the repository emits, this reads false.
     */
    val confirmTaskDeletion: StateFlow<Boolean> = repository.confirmTaskDeletion
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    val activeTaskId: StateFlow<String?> = repository.activeTaskId
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    fun selectDate(date: LocalDate) {
        // Re-selecting the current date returns here, so the active task is kept. Any real date
        // change clears it.
        if (date == _selectedDate.value) return
        _selectedDate.value = date
        viewModelScope.launch {
            repository.setActiveTaskId(null)
        }
    }

    fun setShowAll(showAll: Boolean) {
        _showAll.value = showAll
    }

    fun toggleRootExpanded(rootId: String) {
        // update applies the toggle atomically, so concurrent toggles cannot lose each other.
        _expandedRootIds.update { set ->
            if (set.contains(rootId)) set - rootId else set + rootId
        }
    }

    /** Nastaví aktuálně vybraný úkol (ID kořene), pak zavolá onDone. */
    fun ensureActiveRootThen(rootId: String, onDone: () -> Unit) {
        viewModelScope.launch {
            repository.setActiveTaskId(rootId)
            onDone()
        }
    }

    /** Nastaví jako aktuální úkol rodiče (kořen) daného podúkolu, pak zavolá onDone. */
    fun ensureActiveRootForSubtaskThen(subtaskId: String, onDone: () -> Unit) {
        viewModelScope.launch {
            val all = repository.tasks.first()
            // If the subtask is missing, or has no parent, the coroutine returns here and onDone
            // is never called.
            val sub = all.find { it.id == subtaskId } ?: return@launch
            val parentId = sub.parentId ?: return@launch
            repository.setActiveTaskId(parentId)
            onDone()
        }
    }

    /** Přesune kořenový úkol o 7 dní dopředu. */
    fun moveRootPlusSevenDays(rootId: String) {
        viewModelScope.launch {
            val all = repository.tasks.first()
            val root = all.find { it.id == rootId && it.parentId == null } ?: return@launch
            // LocalDate.plusDays crosses month and year boundaries. Subtasks and unknown ids are
            // ignored by the lookup above.
            val newDate = root.planDate.plusDays(7)
            repository.moveRootTaskToDate(rootId, newDate)
        }
    }

    /** Posune kořenový úkol o jedno místo nahoru v rámci vybraného dne. */
    fun moveRootUp(rootId: String) {
        // The date is captured before launching, so a date change before the coroutine runs cannot
        // redirect the move.
        val date = _selectedDate.value
        viewModelScope.launch {
            // The completed-tasks setting is read when the coroutine runs, so the move follows the
            // list as currently shown. Before the first emission it is the default, true.
            repository.moveRootTaskWithinDate(rootId, date, -1, includeCompleted = showCompletedTasks.value)
        }
    }

    /** Posune kořenový úkol o jedno místo dolů v rámci vybraného dne. */
    fun moveRootDown(rootId: String) {
        val date = _selectedDate.value
        viewModelScope.launch {
            repository.moveRootTaskWithinDate(rootId, date, 1, includeCompleted = showCompletedTasks.value)
        }
    }

    /** Posune kořenový úkol na daném datu o jedno místo nahoru. */
    fun moveRootUpOnDate(rootId: String, date: LocalDate) {
        viewModelScope.launch {
            repository.moveRootTaskWithinDate(rootId, date, -1, includeCompleted = showCompletedTasks.value)
        }
    }

    /** Posune kořenový úkol na daném datu o jedno místo dolů. */
    fun moveRootDownOnDate(rootId: String, date: LocalDate) {
        viewModelScope.launch {
            repository.moveRootTaskWithinDate(rootId, date, 1, includeCompleted = showCompletedTasks.value)
        }
    }

    /** Posune podúkol o jedno místo nahoru v rámci stejného rodiče. */
    fun moveSubtaskUp(rootId: String, subtaskId: String) {
        viewModelScope.launch {
            repository.moveSubtaskWithinRoot(rootId, subtaskId, -1, includeCompleted = showCompletedSubtasks.value)
        }
    }

    /** Posune podúkol o jedno místo dolů v rámci stejného rodiče. */
    fun moveSubtaskDown(rootId: String, subtaskId: String) {
        viewModelScope.launch {
            repository.moveSubtaskWithinRoot(rootId, subtaskId, 1, includeCompleted = showCompletedSubtasks.value)
        }
    }

    /** Přidá kořenový úkol (téma) na libovolné datum. */
    fun addTask(title: String, planDate: LocalDate) {
        viewModelScope.launch {
            repository.addTask(title, planDate, null)
        }
    }

    /** Přidá podúkol k danému kořenovému úkolu. */
    fun addSubtask(parentRootId: String, title: String) {
        // A new subtask gets the selected date, which may differ from the parent's plan date.
        val date = _selectedDate.value
        viewModelScope.launch {
            repository.addTask(title, date, parentRootId)
        }
    }

    fun setTaskDone(id: String, done: Boolean) {
        viewModelScope.launch {
            repository.setTaskDone(id, done)
        }
    }

    fun updateTaskTitle(id: String, newTitle: String) {
        viewModelScope.launch {
            repository.updateTaskTitle(id, newTitle)
        }
    }

    fun deleteTask(id: String) {
        viewModelScope.launch {
            repository.deleteTask(id)
        }
    }

    /** Přesune kořenový úkol na jiné datum. */
    fun moveRootToDate(rootId: String, newDate: LocalDate) {
        viewModelScope.launch {
            repository.moveRootTaskToDate(rootId, newDate)
        }
    }

    /** Smaže kořenový úkol a odebere ho z rozbalených. */
    fun deleteRoot(rootId: String) {
        viewModelScope.launch {
            repository.deleteTask(rootId)
            // The id is removed from the expanded set only after deleteTask returns. If the delete
            // throws, it stays.
            _expandedRootIds.update { it - rootId }
        }
    }

    private fun List<Task>.reorderDoneToBottom(): List<Task> {
        val (undone, done) = partition { !it.done }
        return undone + done
    }

    /**
     * groupBy keeps the incoming order within each date, and toSortedMap orders the dates
     * ascending. Each day's done tasks sink to the bottom of that day only.
     */
    private fun List<Task>.reorderDoneToBottomByDate(): List<Task> {
        return groupBy { it.planDate }
            .toSortedMap()
            .values
            .flatMap { group -> group.reorderDoneToBottom() }
    }
}
