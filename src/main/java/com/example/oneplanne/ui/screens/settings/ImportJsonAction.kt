/*
 * Runs a confirmed import: it takes the JSON held in the pending state, clears it, then replaces
 * all tasks in a coroutine and logs and toasts the outcome.
 */
package com.example.oneplanne.ui.screens.settings

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ImportJsonAction(
    private val scope: CoroutineScope,
    private val importJsonPending: MutableState<String?>,
    private val viewModel: SettingsViewModel,
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        // Requires a pending JSON; invoking with null state throws here.
        val json = importJsonPending.value!!
        // Cleared before launching, so the pending state is already empty while the import runs.
        importJsonPending.value = null
        scope.launch {
            // A non-null result is the error message shown to the user; null means success.
            val err = viewModel.importTasksReplaceAll(json)
            if (err != null) {
                viewModel.logImportError(err)
                Toast.makeText(context, err, Toast.LENGTH_LONG).show()
            } else {
                viewModel.logImportSuccess()
                Toast.makeText(context, "Импорт выполнен", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
