/*
 * Turns the repository's flows into StateFlows for a statistics screen. Each one is shared in
 * viewModelScope with WhileSubscribed(5_000), so the upstream is collected only while the screen
 * observes it, plus five seconds after the last observer leaves. Until the first emission, each
 * shows its initial value: 0, 0L or a default stats object. taskStats is recomputed on every tasks
 * emission, and extendedStats whenever either tasks or appLogs emits.
 */
package com.example.oneplanne.ui.screens.stats

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.oneplanne.data.UserPreferencesRepository
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

class StatsViewModel(repository: UserPreferencesRepository) : ViewModel() {

    /** Number of completed Pomodoros. */
    val completedPomodoros = repository.completedPomodoros.stateIn(
        viewModelScope, SharingStarted.WhileSubscribed(5_000), 0
    )

    /** Total focus time, in seconds. */
    val totalFocusSeconds = repository.totalFocusSeconds.stateIn(
        viewModelScope, SharingStarted.WhileSubscribed(5_000), 0L
    )

    /** Root task and subtask counters with the overall completion percentage. */
    val taskStats = repository.tasks.map { tasks ->
        val roots     = tasks.filter { it.parentId == null }
        val subtasks  = tasks.filter { it.parentId != null }
        val rootTotal = roots.size
        val rootDone  = roots.count { it.done }
        val subTotal  = subtasks.size
        val subDone   = subtasks.count { it.done }
        val all       = rootTotal + subTotal
        val totalDone = rootDone + subDone
        // Integer division truncates, so 2 done of 3 gives 200 / 3 = 66. An empty task list yields
        // 0 rather than dividing by zero.
        val pct       = if (all == 0) 0 else (totalDone * 100 / all)
        TaskStats(
            rootTotal   = rootTotal,
            rootDone    = rootDone,
            rootLeft    = rootTotal - rootDone,
            subtaskTotal = subTotal,
            subtaskDone = subDone,
            subtaskLeft = subTotal - subDone,
            completionPercent = pct
        )
    }.stateIn(
        viewModelScope, SharingStarted.WhileSubscribed(5_000), TaskStats()
    )

    /**
     * Today's completed tasks and Pomodoros, the focus streak in days,
     * completion percentages and focus activity over the last 7 days.
     */
    val extendedStats = combine(repository.tasks, repository.appLogs) { tasks, logs ->
        val today = LocalDate.now()
        // Log timestamps are converted with the same system zone that LocalDate.now() uses, so
        // both sides agree on which calendar day is "today".
        val zone = ZoneId.systemDefault()

        val allRoots = tasks.filter { it.parentId == null }
        val allSubs  = tasks.filter { it.parentId != null }
        val allRootsDone = allRoots.count { it.done }
        val allSubsDone  = allSubs.count { it.done }

        // These counts include only tasks whose planDate is today. A done task planned for another
        // date never counts toward today.
        val todayRoots = tasks.filter { it.parentId == null && it.planDate == today }
        val todaySubs  = tasks.filter { it.parentId != null && it.planDate == today }
        val todayRootsDone = todayRoots.count { it.done }
        val todaySubsDone  = todaySubs.count { it.done }

        val rootCompletionPercent = if (allRoots.isEmpty()) 0 else (allRootsDone * 100 / allRoots.size)
        val subtaskCompletionPercent = if (allSubs.isEmpty()) 0 else (allSubsDone * 100 / allSubs.size)

        // Every "focus_complete" log adds one date, and duplicates are kept so that per-day counts
        // equal the number of completed sessions.
        val completionDates = logs.asSequence()
            .filter { it.type == "focus_complete" }
            .map { Instant.ofEpochMilli(it.timeMillis).atZone(zone).toLocalDate() }
            .toList()

        val todayPomodoros = completionDates.count { it == today }

        // Consecutive days with at least one completed focus session, counting back from today
        val completionDateSet = completionDates.toSet()
        var streak = 0
        var cursor = today
        // The streak counts back from today, so it is 0 when today has no session, even if
        // yesterday had one. With sessions today and yesterday but none the day before, the loop
        // runs twice and gives 2.
        while (completionDateSet.contains(cursor)) {
            streak += 1
            cursor = cursor.minusDays(1)
        }

        // Offsets 6 down to 0 put the oldest day first and today last, giving exactly 7 entries,
        // including days with zero sessions.
        val activity7d = (6 downTo 0).map { offset ->
            val date = today.minusDays(offset.toLong())
            DailyFocusActivity(day = date, completedPomodoros = completionDates.count { it == date })
        }

        ExtendedStats(
            doneRootTasksToday = todayRootsDone,
            doneSubtasksToday = todaySubsDone,
            completedPomodorosToday = todayPomodoros,
            streakDays = streak,
            rootCompletionPercent = rootCompletionPercent,
            subtaskCompletionPercent = subtaskCompletionPercent,
            activity7d = activity7d
        )
    }.stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5_000),
        ExtendedStats()
    )
}
