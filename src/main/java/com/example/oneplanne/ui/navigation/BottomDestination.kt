/*
 * Defines the fixed set of bottom-bar destinations, each pairing a navigation route string with a
 * visible label and icon. Because the class is sealed, when expressions over it can be exhaustive.
 */
package com.example.oneplanne.ui.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Checklist
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.PieChart
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Timer
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * The five objects use distinct route strings, which keeps them apart when a route is used as a
 * key.
 */
sealed class BottomDestination(
    val route: String,
    val label: String,
    val icon: ImageVector
) {
    data object Pomodoro : BottomDestination("pomodoro", "Pomodoro", Icons.Default.Timer)
    data object Tasks : BottomDestination("tasks", "Tasks", Icons.Default.Checklist)
    /**
     * The route uses an underscore while the label has a space, so route and label cannot stand in
     * for each other.
     */
    data object TaskAll : BottomDestination("task_all", "Task All", Icons.Default.Description)
    data object Stats : BottomDestination("stats", "Stats", Icons.Default.PieChart)
    data object Settings : BottomDestination("settings", "Settings", Icons.Default.Settings)
}
