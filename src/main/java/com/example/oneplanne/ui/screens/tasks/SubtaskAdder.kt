/*
 * Adds a subtask under the captured root through the view model, then clears that root's draft
 * text in the shared map.
 */
package com.example.oneplanne.ui.screens.tasks

import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.example.oneplanne.data.Task

internal class SubtaskAdder(
    private val viewModel: TasksViewModel,
    private val root: Task,
    private val subtaskDraftByRoot: SnapshotStateMap<String, String>,
) : (String) -> Unit {
    override operator fun invoke(title: String) {
        viewModel.addSubtask(root.id, title)
        // An empty string is stored rather than the key being removed, so the root's entry stays
        // in the map.
        subtaskDraftByRoot[root.id] = ""
    }
}
