package com.example.oneplanne.ui.screens.settings

internal class ShowCompletedSubtasksSetter(
    private val viewModel: SettingsViewModel,
) : (Boolean) -> Unit {
    /**
     * p1 is the new toggle value, passed on unchanged.
     */
    override fun invoke(p1: Boolean) {
        viewModel.setShowCompletedSubtasks(p1)
    }
}
