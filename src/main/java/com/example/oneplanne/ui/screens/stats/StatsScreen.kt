/*
 * Shows the statistics screen by reading four state streams from StatsViewModel, which comes from
 * the application's shared view-model factory. It turns total focus seconds into a readable label
 * and lays the results out in one scrolling column of cards. Each private card composable takes
 * plain values and draws a title with its figures. Only the scroll state is kept in composition,
 * and the screen recomposes whenever any of the streams emits a new value.
 */
package com.example.oneplanne.ui.screens.stats

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.oneplanne.PomodoroApplication

/**
 * Compose-экран статистики.
 *
 * Секции:
 *  1. Завершённые Pomodoro и общее время фокуса
 *  2. Основные задачи и подзадачи
 *  3. Общий прогресс
 *  4. Статистика за сегодня (только запланированные на сегодня)
 *  5. Серия дней и отдельные проценты
 *  6. Активность за последние 7 дней
 */
@Composable
fun StatsScreen(
    viewModel: StatsViewModel = viewModel(
        factory = (LocalContext.current.applicationContext as PomodoroApplication)
            .viewModelFactory
    )
) {
    // Each stream is collected only while the lifecycle is at least STARTED. Reading a delegated
    // value here makes StatsScreen recompose when that stream changes.
    val completedPomodoros by viewModel.completedPomodoros.collectAsStateWithLifecycle()
    val totalFocusSeconds by viewModel.totalFocusSeconds.collectAsStateWithLifecycle()
    val taskStats by viewModel.taskStats.collectAsStateWithLifecycle()
    val extendedStats by viewModel.extendedStats.collectAsStateWithLifecycle()

    // Integer division splits the seconds into whole hours and the minutes left over, and any
    // remaining seconds are dropped. For example, 5430 s gives 1 hour, and the remainder of 1830 s
    // gives 30 minutes, so the label is "1 ч 30 мин".
    val focusHours = totalFocusSeconds / 3600
    val focusMins = (totalFocusSeconds % 3600) / 60
    // If there is at least one hour, both units are shown even when the minutes are zero, as in "2
    // ч 0 мин". Below an hour only minutes are shown. Below one minute the raw seconds are shown,
    // so 45 gives "45с" and 0 gives "0с".
    val focusTimeLabel = when {
        focusHours > 0 -> "$focusHours ч $focusMins мин"
        focusMins > 0 -> "$focusMins мин"
        else -> "${totalFocusSeconds}с"
    }

    // verticalScroll comes before the padding, so the padding lies inside the scrollable content.
    // The second padding adds 20 dp to the bottom, for 44 dp in total there.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 24.dp, vertical = 24.dp)
            .padding(bottom = 20.dp),
        verticalArrangement = Arrangement.spacedBy(18.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(text = "Статистика", style = MaterialTheme.typography.headlineSmall)

        StatCard(
            modifier = Modifier.fillMaxWidth(),
            title = "Завершено Pomodoro",
            value = completedPomodoros.toString()
        )

        StatCard(
            modifier = Modifier.fillMaxWidth(),
            title = "Время фокуса",
            value = focusTimeLabel
        )

        TaskBreakdownCard(
            modifier = Modifier.fillMaxWidth(),
            title = "Основные задачи",
            total = taskStats.rootTotal,
            done = taskStats.rootDone,
            left = taskStats.rootLeft,
        )

        TaskBreakdownCard(
            modifier = Modifier.fillMaxWidth(),
            title = "Подзадачи",
            total = taskStats.subtaskTotal,
            done = taskStats.subtaskDone,
            left = taskStats.subtaskLeft,
        )

        OverallCompletionCard(
            title = "Общий прогресс",
            percent = taskStats.completionPercent,
        )

        // This reuses the breakdown card with new labels, so the three slots hold different
        // things. "total" holds today's pomodoro count, "done" holds finished root tasks and
        // "left" holds finished subtasks, so here they are not total, done and remaining.
        TaskBreakdownCard(
            modifier = Modifier.fillMaxWidth(),
            title = "Сегодня (только задачи, запланированные на сегодня)",
            total = extendedStats.completedPomodorosToday,
            done = extendedStats.doneRootTasksToday,
            left = extendedStats.doneSubtasksToday,
            totalLabel = "Pomodoro сегодня",
            doneLabel = "Выполнено задач (из запланированных на сегодня)",
            leftLabel = "Выполнено подзадач (из запланированных на сегодня)",
        )

        // The streak day count goes through the percent parameter. The suffix is replaced and the
        // bar is hidden, so the clamping used for the bar has no visible effect, and a streak of 3
        // reads "3 дн.".
        OverallCompletionCard(
            title = "Серия дней подряд",
            percent = extendedStats.streakDays,
            valueSuffix = " дн.",
            showProgress = false,
        )

        // The root-task and subtask percentages come from extendedStats, which is a different
        // source from the combined taskStats percent shown above.
        PercentPairCard(
            title = "Отдельные проценты выполнения",
            firstLabel = "Задачи",
            firstPercent = extendedStats.rootCompletionPercent,
            secondLabel = "Подзадачи",
            secondPercent = extendedStats.subtaskCompletionPercent,
        )

        // The entries are drawn in the order the view model supplies them, and nothing here sorts
        // or pads the list to seven days.
        Activity7dCard(
            title = "Активность за 7 дней",
            activity = extendedStats.activity7d,
        )
    }
}

// ============================================================
// Компоненты
// ============================================================

@Composable
private fun StatCard(modifier: Modifier = Modifier, title: String, value: String) {
    Card(
        modifier = modifier,
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceVariant
        )
    ) {
        Column(modifier = Modifier.padding(20.dp)) {
            Text(
                text = title,
                style = MaterialTheme.typography.labelLarge,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            // The value string is shown exactly as passed, so any formatting, such as the
            // focus-time label, has to be done by the caller.
            Text(
                text = value,
                modifier = Modifier.padding(top = 8.dp),
                style = MaterialTheme.typography.headlineMedium
            )
        }
    }
}

/**
 * The numbers are printed as they are, and nothing checks that done and left add up to total. The
 * default labels fit the total/done/remaining meaning, and callers can override them for other
 * uses.
 */
@Composable
private fun TaskBreakdownCard(
    modifier: Modifier = Modifier,
    title: String,
    total: Int,
    done: Int,
    left: Int,
    totalLabel: String = "Всего",
    doneLabel: String = "Выполнено",
    leftLabel: String = "Осталось",
) {
    Card(
        modifier = modifier,
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceVariant
        )
    ) {
        Column(modifier = Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(
                text = title,
                style = MaterialTheme.typography.labelLarge,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            Text("$totalLabel: $total", style = MaterialTheme.typography.bodyLarge)
            Text("$doneLabel: $done", style = MaterialTheme.typography.bodyLarge)
            Text("$leftLabel: $left", style = MaterialTheme.typography.bodyLarge)
        }
    }
}

@Composable
private fun OverallCompletionCard(
    title: String,
    percent: Int,
    valueSuffix: String = "%",
    showProgress: Boolean = true,
) {
    // Clamping affects only the progress bar, while the text below shows the raw value. For
    // example, 130 prints "130%" with a full bar, and -5 prints "-5%" with an empty bar.
    val progress = percent.coerceIn(0, 100) / 100f
    Card(
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceVariant
        )
    ) {
        Column(modifier = Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text(
                text = title,
                style = MaterialTheme.typography.labelLarge,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            Text(
                text = "$percent$valueSuffix",
                style = MaterialTheme.typography.headlineMedium
            )
            // When showProgress is false, only the title and the value text are drawn.
            if (showProgress) {
                LinearProgressIndicator(
                    progress = { progress },
                    modifier = Modifier.fillMaxWidth()
                )
            }
        }
    }
}

@Composable
private fun PercentPairCard(
    title: String,
    firstLabel: String,
    firstPercent: Int,
    secondLabel: String,
    secondPercent: Int,
) {
    Card(
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceVariant
        )
    ) {
        Column(modifier = Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text(
                text = title,
                style = MaterialTheme.typography.labelLarge,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            Text("$firstLabel: $firstPercent%", style = MaterialTheme.typography.bodyLarge)
            // The bar's fraction is the percent divided by 100, so 75 gives 0.75f. The lambda form
            // makes the indicator read the value when it draws.
            LinearProgressIndicator(
                progress = { firstPercent / 100f },
                modifier = Modifier.fillMaxWidth()
            )
            Text("$secondLabel: $secondPercent%", style = MaterialTheme.typography.bodyLarge)
            LinearProgressIndicator(
                progress = { secondPercent / 100f },
                modifier = Modifier.fillMaxWidth()
            )
        }
    }
}

@Composable
private fun Activity7dCard(
    title: String,
    activity: List<DailyFocusActivity>,
) {
    Card(
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceVariant
        )
    ) {
        Column(modifier = Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(
                text = title,
                style = MaterialTheme.typography.labelLarge,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            // Each day becomes one line in the form day.month: count, with no zero padding, so the
            // 7th of March with 4 pomodoros reads "7.3: 4". An empty list leaves only the title.
            activity.forEach { item ->
                Text(
                    text = "${item.day.dayOfMonth}.${item.day.monthValue}: ${item.completedPomodoros}",
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }
    }
}
