package com.example.oneplanne.ui.screens.tasks

// Что ожидает удаления: корневая задача или подзадача.
internal sealed class PendingTaskDelete {
    /**
     * Both cases carry an id of the same type; only the case tells root task from subtask.
     */
    data class Root(val id: String) : PendingTaskDelete()
    data class Sub(val id: String) : PendingTaskDelete()
}
