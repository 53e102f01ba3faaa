package com.example.oneplanne.ui.screens.settings

internal class ShowCompletedSubtasksSetter(
    private val viewModel: SettingsViewModel,
) : (Boolean) -> Unit {
    /**
     * show is the new toggle value, passed on unchanged.
     */
    override fun invoke(show: Boolean) {
        viewModel.setShowCompletedSubtasks(show)
    }
}
