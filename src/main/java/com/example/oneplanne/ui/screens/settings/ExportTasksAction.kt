/*
 * Launches the export launcher with a suggested file name; the chosen Uri comes back through the
 * launcher's callback.
 */
package com.example.oneplanne.ui.screens.settings

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher

internal class ExportTasksAction(
    private val exportLauncher: ManagedActivityResultLauncher<String, Uri?>,
) : () -> Unit {
    override fun invoke() {
        exportLauncher.launch("oneplanne-tasks.json")
    }
}
