/*
 * Renders a Pomodoro timer screen from the view model's state flows: remaining seconds, running
 * flag, phase, the task shown, and the per-phase durations in minutes. The phase duration is
 * turned into seconds and compared with the remaining time to draw the ring and to choose between
 * Start and Continue. When sessionLocked is true, the screen prepares the view model, passes the
 * launch task id, starts the timer, and calls onSessionFinished each time sessionFinished emits.
 * The buttons only forward to view model methods, and all timing lives in the view model.
 */
package com.example.oneplanne.ui.screens.pomodoro

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.oneplanne.PomodoroApplication

/**
 * The default view model is built with the factory held by the application object, so the
 * application context must be a PomodoroApplication.
 */
@Composable
fun PomodoroScreen(
    sessionLocked: Boolean = false,
    launchTaskId: String? = null,
    onSessionFinished: () -> Unit = {},
    viewModel: PomodoroViewModel = viewModel(
        factory = (LocalContext.current.applicationContext as PomodoroApplication).viewModelFactory,
    ),
) {
    val remaining by viewModel.remainingSeconds.collectAsStateWithLifecycle()
    val running by viewModel.isRunning.collectAsStateWithLifecycle()
    val phase by viewModel.phase.collectAsStateWithLifecycle()
    val activeDisplayTask by viewModel.activeDisplayTask.collectAsStateWithLifecycle()
    val workMinutes by viewModel.workMinutes.collectAsStateWithLifecycle()
    val shortBreakMinutes by viewModel.shortBreakMinutes.collectAsStateWithLifecycle()
    val longBreakMinutes by viewModel.longBreakMinutes.collectAsStateWithLifecycle()

    // Phase length in seconds. For example, a workMinutes of 25 gives 1500. It is the denominator
    // for progress and the upper bound in canContinue.
    val totalForPhase = when (phase) {
        PomodoroPhase.Focus -> workMinutes * 60
        PomodoroPhase.ShortBreak -> shortBreakMinutes * 60
        PomodoroPhase.LongBreak -> longBreakMinutes * 60
    }

    // This effect is keyed only on sessionLocked, so the start sequence runs again each time the
    // flag becomes true. Its collection is cancelled when the flag changes or the screen leaves
    // composition. The hint is set before start is called. collect suspends for as long as the
    // effect lives, so it must come last.
    LaunchedEffect(sessionLocked) {
        if (sessionLocked) {
            viewModel.prepareForLockedSession()
            viewModel.setLaunchTaskHint(launchTaskId)
            viewModel.start()
            viewModel.sessionFinished.collect { onSessionFinished() }
        }
    }
    // Clears the hint when the session is unlocked and refreshes it when launchTaskId changes
    // while locked. When the lock turns on, this repeats the call made in the effect above.
    LaunchedEffect(sessionLocked, launchTaskId) {
        if (!sessionLocked) viewModel.setLaunchTaskHint(null)
        else viewModel.setLaunchTaskHint(launchTaskId)
    }

    // For example, a remaining value of 125 gives 2 and 5, which %02d renders as 2:05.
    val minutes = remaining / 60
    val seconds = remaining % 60
    val timeLabel = "%d:%02d".format(minutes, seconds)
    // Continue is offered only for a stopped phase that is partly elapsed. With a total of 1500, a
    // remaining of 900 shows Continue, while 1500 (untouched) or 0 (finished) shows Start.
    val canContinue = !running && remaining > 0 && remaining < totalForPhase
    val phaseLabel = when (phase) {
        PomodoroPhase.Focus -> "Фокус"
        PomodoroPhase.ShortBreak -> "Короткий перерыв"
        PomodoroPhase.LongBreak -> "Длинный перерыв"
    }
    // Fraction of the phase still left, so the ring shrinks as time passes. For example, 900 of
    // 1500 gives 0.6. coerceIn keeps it at 1 if remaining is above the total.
    val progress = (remaining.toFloat() / totalForPhase.toFloat()).coerceIn(0f, 1f)

    Column(
        modifier = Modifier.fillMaxSize().padding(20.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
    ) {
        Text("Pomodoro", style = MaterialTheme.typography.titleLarge)
        Spacer(Modifier.height(8.dp))
        Text(
            text = activeDisplayTask?.title ?: "Нет активной задачи",
            style = MaterialTheme.typography.titleMedium,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
        Spacer(Modifier.height(8.dp))
        Text(
            text = phaseLabel,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Spacer(Modifier.height(24.dp))
        Box(
            modifier = Modifier.size(220.dp),
            contentAlignment = Alignment.Center,
        ) {
            // A full ring in the surface variant colour is drawn first as the track, so the
            // progress ring composed after it paints over it.
            CircularProgressIndicator(
                progress = { 1f },
                color = MaterialTheme.colorScheme.surfaceVariant,
                strokeWidth = 10.dp,
                modifier = Modifier.fillMaxSize(),
            )
            CircularProgressIndicator(
                progress = { progress },
                strokeWidth = 10.dp,
                modifier = Modifier.fillMaxSize(),
            )
            Text(
                text = timeLabel,
                style = MaterialTheme.typography.displayLarge.copy(fontWeight = FontWeight.SemiBold),
                color = MaterialTheme.colorScheme.primary,
            )
        }
        Spacer(Modifier.height(32.dp))
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
            verticalAlignment = Alignment.Top,
            modifier = Modifier.fillMaxWidth(),
        ) {
            // Pause shows while running. Otherwise canContinue picks between Continue and Start,
            // and Abort is always present.
            if (running) {
                OutlinedButton(onClick = { viewModel.pause() }) { Text("Пауза") }
            } else {
                if (canContinue) {
                    Button(onClick = { viewModel.continueTimer() }) { Text("Продолжить") }
                } else {
                    Button(onClick = { viewModel.start() }) { Text("Старт") }
                }
            }
            OutlinedButton(onClick = { viewModel.abortSession() }) { Text("Прервать") }
        }
    }
}
