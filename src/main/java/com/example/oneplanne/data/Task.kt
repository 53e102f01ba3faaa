/*
 * A planned task; a root's subtasks are the tasks whose parentId equals its id.
 */
package com.example.oneplanne.data

import java.time.LocalDate

data class Task(
    val id: String,
    val title: String,
    val done: Boolean,
    val planDate: LocalDate,
    val parentId: String?,
)
