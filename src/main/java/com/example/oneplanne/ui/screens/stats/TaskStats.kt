package com.example.oneplanne.ui.screens.stats

// Статистика по задачам: корневые задачи и подзадачи отдельно, плюс процент готовности.
data class TaskStats(
    val rootTotal: Int = 0,
    val rootDone: Int = 0,
    val rootLeft: Int = 0,      // невыполнено
    val subtaskTotal: Int = 0,
    val subtaskDone: Int = 0,
    val subtaskLeft: Int = 0,   // невыполнено
    val completionPercent: Int = 0
)
