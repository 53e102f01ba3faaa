/*
 * Draws one navigation bar item for each destination and highlights the item whose route equals
 * selectedRoute. While the session lock is set, every item except Pomodoro is disabled, so the
 * user stays on Pomodoro until ExitPomodoroAction clears the lock.
 */
package com.example.oneplanne.ui.navigation

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.NavigationBarItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun RowScope.NavigationBarItems(
    destinations: List<BottomDestination>,
    selectedRoute: MutableState<String>,
    pomodoroSessionLocked: MutableState<Boolean>
) {
    destinations.forEach { destination ->
        val selected = selectedRoute.value == destination.route
        // While a Pomodoro session is locked, only the Pomodoro tab stays reachable.
        val canNavigate = !pomodoroSessionLocked.value || destination.route == BottomDestination.Pomodoro.route

        // The click handler is rebuilt only when canNavigate, the state object or the destination
        // changes, so it follows lock changes without being recreated on every recomposition.
        val onClick = remember(canNavigate, selectedRoute, destination) {
            NavItemOnClick(canNavigate, destination, selectedRoute)
        }

        NavigationBarItem(
            selected = selected,
            onClick = onClick,
            icon = NavItemIcon(destination),
            enabled = canNavigate
        )
    }
}
