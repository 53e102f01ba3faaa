/*
 * Sets this root's entry in the shared per-root map to true; repeated calls leave it true, and
 * nothing here resets it.
 */
package com.example.oneplanne.ui.screens.tasks

import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.example.oneplanne.data.Task

internal class ExpandSubtaskField(
    private val showSubtaskFieldWhenEmpty: SnapshotStateMap<String, Boolean>,
    private val root: Task,
) : () -> Unit {
    override operator fun invoke() {
        showSubtaskFieldWhenEmpty[root.id] = true
    }
}
