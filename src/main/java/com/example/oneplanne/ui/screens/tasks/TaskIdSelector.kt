/*
 * Stateless singleton that maps a task to its id and nothing else.
 */
package com.example.oneplanne.ui.screens.tasks

import com.example.oneplanne.data.Task

internal object TaskIdSelector {
    operator fun invoke(t: Task): String = t.id
}
