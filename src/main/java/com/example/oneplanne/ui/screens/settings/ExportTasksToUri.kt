/*
 * Builds the task JSON through the view model and writes it as UTF-8 to the chosen Uri; any
 * exception along the way ends in an error toast.
 */
package com.example.oneplanne.ui.screens.settings

import android.content.Context
import android.net.Uri
import android.widget.Toast

internal suspend fun exportTasksToUri(
    viewModel: SettingsViewModel,
    context: Context,
    uri: Uri,
) {
    try {
        val json = viewModel.exportTasksJson()
        // A null stream means the target could not be opened
        context.contentResolver.openOutputStream(uri)?.use { out ->
            out.write(json.toByteArray(Charsets.UTF_8))
        } ?: error("Не удалось открыть файл")
        // Reached only after the write and close finish, so a failed export is never logged as a
        // success.
        viewModel.logExportSuccess()
        Toast.makeText(context, "Экспорт выполнен", Toast.LENGTH_SHORT).show()
    } catch (e: Exception) {
        Toast.makeText(context, "Ошибка экспорта: ${e.message}", Toast.LENGTH_SHORT).show()
    }
}
