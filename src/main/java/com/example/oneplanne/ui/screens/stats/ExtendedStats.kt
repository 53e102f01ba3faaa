/*
 * Holds a snapshot of statistics figures; every field defaults to zero or empty, so
 * ExtendedStats() is a blank value.
 */
package com.example.oneplanne.ui.screens.stats

data class ExtendedStats(
    val doneRootTasksToday: Int = 0,
    val doneSubtasksToday: Int = 0,
    val completedPomodorosToday: Int = 0,
    val streakDays: Int = 0,
    val rootCompletionPercent: Int = 0,
    val subtaskCompletionPercent: Int = 0,
    val activity7d: List<DailyFocusActivity> = emptyList()
)
