/*
 * Pairs one calendar day with its count of completed pomodoros.
 */
package com.example.oneplanne.ui.screens.stats

import java.time.LocalDate

data class DailyFocusActivity(
    val day: LocalDate,
    val completedPomodoros: Int
)
