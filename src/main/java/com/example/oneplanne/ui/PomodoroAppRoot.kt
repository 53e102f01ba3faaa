/*
 * Hosts the tabbed UI. Three remembered states are created here: the selected route, a
 * session-lock flag and the task id waiting to launch a session. They go to the bottom bar and to
 * action objects that serve as the screens' callbacks. Tab clicks, begin-session callbacks on the
 * task tabs and the finish callback on the Pomodoro tab therefore all change navigation by writing
 * these same state holders.
 */
package com.example.oneplanne.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.example.oneplanne.ui.navigation.BottomDestination
import com.example.oneplanne.ui.navigation.ExitPomodoroAction
import com.example.oneplanne.ui.navigation.LaunchPomodoroAction
import com.example.oneplanne.ui.navigation.NavigationBarItems
import com.example.oneplanne.ui.navigation.PendingPomodoroLaunchTaskIdInit
import com.example.oneplanne.ui.navigation.PomodoroSessionLockedInit
import com.example.oneplanne.ui.navigation.SelectedRouteInit
import com.example.oneplanne.ui.navigation.StartPomodoroAction
import com.example.oneplanne.ui.screens.pomodoro.PomodoroScreen
import com.example.oneplanne.ui.screens.settings.SettingsScreen
import com.example.oneplanne.ui.screens.stats.StatsScreen
import com.example.oneplanne.ui.screens.tasks.TasksScreen

/**
 * The order here is the order of items in the bottom bar, and each entry's route is also a branch
 * key of the when below.
 */
private val destinations = listOf(
    BottomDestination.Pomodoro,
    BottomDestination.Tasks,
    BottomDestination.TaskAll,
    BottomDestination.Stats,
    BottomDestination.Settings
)

/**
 * The tab host: a bottom bar of the five destinations and the selected one's screen.
 */
@Composable
fun PomodoroAppRoot() {
    // remember keeps these states across recompositions but not across activity recreation.
    val selectedRoute = remember(calculation = SelectedRouteInit)
    val pomodoroSessionLocked = remember(calculation = PomodoroSessionLockedInit)
    val pendingPomodoroLaunchTaskId = remember(calculation = PendingPomodoroLaunchTaskIdInit)

    Scaffold(
        bottomBar = {
            NavigationBar { NavigationBarItems(destinations, selectedRoute, pomodoroSessionLocked) }
        }
    ) { padding ->
        Box(Modifier.padding(padding)) {
            // Reading selectedRoute.value here makes the content recompose whenever a tab click or
            // an action object writes a new route.
            when (selectedRoute.value) {
                BottomDestination.Pomodoro.route -> PomodoroScreen(
                    sessionLocked = pomodoroSessionLocked.value,
                    launchTaskId = pendingPomodoroLaunchTaskId.value,
                    onSessionFinished = ExitPomodoroAction(pomodoroSessionLocked, pendingPomodoroLaunchTaskId, selectedRoute)
                )
                // Both task tabs reuse TasksScreen, and showAllScreen picks the day list or the
                // all-dates list. Each tab gets its own begin-session action built from the same
                // three states.
                BottomDestination.Tasks.route -> TasksScreen(
                    showAllScreen = false,
                    onBeginPomodoroSession = StartPomodoroAction(pendingPomodoroLaunchTaskId, pomodoroSessionLocked, selectedRoute)
                )
                BottomDestination.TaskAll.route -> TasksScreen(
                    showAllScreen = true,
                    onBeginPomodoroSession = LaunchPomodoroAction(pendingPomodoroLaunchTaskId, pomodoroSessionLocked, selectedRoute)
                )
                BottomDestination.Stats.route -> StatsScreen()
                BottomDestination.Settings.route -> SettingsScreen()
            }
        }
    }
}
