/*
 * Opens the import picker, offering JSON files first and any type as a fallback.
 */
package com.example.oneplanne.ui.screens.settings

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher

internal class ImportTasksAction(
    private val importLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>,
) : () -> Unit {
    override fun invoke() {
        importLauncher.launch(arrayOf("application/json", "*/*"))
    }
}
