package com.example.oneplanne.ui.screens.tasks

import java.time.LocalDate

/**
 * Selects today's date in the view model.
 */
private class SelectTodayAction(
    private val viewModel: TasksViewModel
) : () -> Unit {
    override fun invoke() {
        // Date is read on each call, so it tracks the current day.
        viewModel.selectDate(LocalDate.now())
    }
}
