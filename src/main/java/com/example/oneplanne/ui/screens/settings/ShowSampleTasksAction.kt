/*
 * Recreates the sample tasks in a coroutine on the given scope, then shows a toast with the count
 * the view model returns as added.
 */
package com.example.oneplanne.ui.screens.settings

import android.content.Context
import android.widget.Toast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ShowSampleTasksAction(
    private val scope: CoroutineScope,
    private val viewModel: SettingsViewModel,
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            val added = viewModel.recreateSampleTasks()
            Toast.makeText(context, "Пример задач создан ($added)", Toast.LENGTH_SHORT).show()
        }
    }
}
