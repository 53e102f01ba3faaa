/*
 * Stores the latest typed subtask title under the captured root's id. Keying by root lets each
 * root keep its own draft, and each call replaces the previous one.
 */
package com.example.oneplanne.ui.screens.tasks

import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.example.oneplanne.data.Task

internal class SubtaskDraftUpdater(
    private val subtaskDraftByRoot: SnapshotStateMap<String, String>,
    private val root: Task,
) : (String) -> Unit {
    override operator fun invoke(title: String) {
        subtaskDraftByRoot[root.id] = title
    }
}
