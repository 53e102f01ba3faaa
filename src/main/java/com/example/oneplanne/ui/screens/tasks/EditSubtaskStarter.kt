/*
 * Opens editing for a subtask by making it the edit target and filling the edit title with its
 * current title.
 */
package com.example.oneplanne.ui.screens.tasks

import androidx.compose.runtime.MutableState
import com.example.oneplanne.data.Task

internal class EditSubtaskStarter(
    private val editTarget: MutableState<Task?>,
    private val editTitle: MutableState<String>,
) : (Task) -> Unit {
    override operator fun invoke(sub: Task) {
        editTarget.value = sub
        // The title is copied here, so later edits to the field do not change the Task itself
        // until something saves them.
        editTitle.value = sub.title
    }
}
