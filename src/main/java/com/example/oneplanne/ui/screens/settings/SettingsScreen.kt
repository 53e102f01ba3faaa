/*
 * Settings screen that gets its view model from the application's shared factory and collects each
 * preference flow with lifecycle awareness. Every control sends its change straight back through a
 * view model setter. Export and import use the system document pickers: export writes to the
 * chosen Uri in a coroutine. Import first reads the whole file into a pending string, which opens
 * a confirmation dialog, and only the dialog's confirm action uses that text. Clearing all tasks
 * is likewise gated by a dialog flag, and small private composables lay out the cards, radio rows,
 * integer sliders and switch rows.
 */
package com.example.oneplanne.ui.screens.settings

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.oneplanne.PomodoroApplication
import com.example.oneplanne.data.AccentColor
import com.example.oneplanne.data.ThemeMode
import com.example.oneplanne.data.UserPreferencesRepository
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlin.math.roundToInt
import kotlinx.coroutines.launch

/**
 * Compose-экран настроек: оформление, таймер, задачи, экспорт/импорт, журнал событий.
 */
@Composable
fun SettingsScreen(
    viewModel: SettingsViewModel = viewModel(
        factory = (LocalContext.current.applicationContext as PomodoroApplication)
            .viewModelFactory
    )
) {
    // collectAsStateWithLifecycle yields each StateFlow's current value and stops collecting while
    // the lifecycle is below STARTED. Each control therefore shows the stored value and redraws
    // when it changes.
    val themeMode by viewModel.themeMode.collectAsStateWithLifecycle()
    val accentColor by viewModel.accentColor.collectAsStateWithLifecycle()
    val fontScale by viewModel.fontScale.collectAsStateWithLifecycle()
    val workMinutes by viewModel.workMinutes.collectAsStateWithLifecycle()
    val shortBreakMinutes by viewModel.shortBreakMinutes.collectAsStateWithLifecycle()
    val longBreakMinutes by viewModel.longBreakMinutes.collectAsStateWithLifecycle()
    val sessionsBeforeLongBreak by viewModel.sessionsBeforeLongBreak.collectAsStateWithLifecycle()
    val showCompletedTasks by viewModel.showCompletedTasks.collectAsStateWithLifecycle()
    val showCompletedSubtasks by viewModel.showCompletedSubtasks.collectAsStateWithLifecycle()
    val confirmTaskDeletion by viewModel.confirmTaskDeletion.collectAsStateWithLifecycle()
    val appLogs by viewModel.appLogs.collectAsStateWithLifecycle()

    val context = LocalContext.current
    // Coroutines launched from this scope are cancelled when the screen leaves composition,
    // including a running export or clear-all.
    val scope = rememberCoroutineScope()
    // Null means no import is waiting; a non-null value is the file's full text and shows the
    // confirmation dialog below.
    val importJsonPending = remember { mutableStateOf<String?>(null) }
    // True while the clear-all confirmation dialog is shown.
    val showClearAllTasksConfirm = remember { mutableStateOf(false) }
    // A null Uri means the picker was closed without a choice, so nothing is exported.
    val exportLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.CreateDocument("application/json")
    ) { uri -> if (uri != null) scope.launch { exportTasksToUri(viewModel, context, uri) } }
    // The file is read whole inside the result callback, and use closes the reader afterwards. If
    // no stream opens, the pending value becomes null and no dialog appears.
    val importLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) {
            importJsonPending.value =
                context.contentResolver.openInputStream(uri)?.bufferedReader()?.use { it.readText() }
        }
    }

    // verticalScroll comes before padding, so the padding lies inside the scrolled area and moves
    // with the content.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 24.dp, vertical = 24.dp)
            .padding(bottom = 20.dp),
        verticalArrangement = Arrangement.spacedBy(18.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(text = "Настройки", style = MaterialTheme.typography.headlineSmall)

        // An option row is selected when its mode equals the collected themeMode; a tap calls
        // setThemeMode even for the mode already selected.
        SettingsCard("Тема") {
            listOf(ThemeMode.SYSTEM to "Системная", ThemeMode.LIGHT to "Светлая", ThemeMode.DARK to "Тёмная")
                .forEach { (mode, label) -> ChoiceRow(label, mode == themeMode) { viewModel.setThemeMode(mode) } }
        }

        SettingsCard("Акцентный цвет") {
            listOf(
                AccentColor.BLUE to "Синий",
                AccentColor.GREEN to "Зелёный",
                AccentColor.PURPLE to "Фиолетовый",
                AccentColor.ORANGE to "Оранжевый",
                AccentColor.RED to "Красный",
            ).forEach { (accent, label) ->
                ChoiceRow(label, accent == accentColor) { viewModel.setAccentColor(accent) }
            }
        }

        // The title shows the scale as a percent: 1.15 becomes 115 and 0.856 rounds to 86. The
        // slider has no steps, so every drag movement passes a float within the repository's range
        // to setFontScale.
        SettingsCard("Размер шрифта: ${(fontScale * 100).roundToInt()}%") {
            Slider(
                value = fontScale,
                onValueChange = viewModel::setFontScale,
                valueRange = UserPreferencesRepository.MIN_FONT_SCALE..UserPreferencesRepository.MAX_FONT_SCALE
            )
        }

        // All four sliders take their bounds from constants on UserPreferencesRepository, so the
        // ranges shown follow those values.
        SettingsCard("Таймер") {
            MinutesSlider(
                "Работа: $workMinutes мин", workMinutes,
                UserPreferencesRepository.MIN_WORK_MINUTES, UserPreferencesRepository.MAX_WORK_MINUTES,
                viewModel::setWorkMinutes
            )
            MinutesSlider(
                "Короткий перерыв: $shortBreakMinutes мин", shortBreakMinutes,
                UserPreferencesRepository.MIN_SHORT_BREAK_MINUTES, UserPreferencesRepository.MAX_SHORT_BREAK_MINUTES,
                viewModel::setShortBreakMinutes
            )
            MinutesSlider(
                "Длинный перерыв: $longBreakMinutes мин", longBreakMinutes,
                UserPreferencesRepository.MIN_LONG_BREAK_MINUTES, UserPreferencesRepository.MAX_LONG_BREAK_MINUTES,
                viewModel::setLongBreakMinutes
            )
            // The session count reuses the minutes slider; only the label differs.
            MinutesSlider(
                "Сессий до длинного перерыва: $sessionsBeforeLongBreak", sessionsBeforeLongBreak,
                UserPreferencesRepository.MIN_SESSIONS_BEFORE_LONG, UserPreferencesRepository.MAX_SESSIONS_BEFORE_LONG,
                viewModel::setSessionsBeforeLongBreak
            )
        }

        SettingsCard("Задачи") {
            // The first two switches get setter objects and the third a bound reference; each
            // receives the new Boolean from the toggled row.
            SwitchRow("Показывать выполненные задачи", showCompletedTasks, ShowCompletedTasksSetter(viewModel))
            SwitchRow("Показывать выполненные подзадачи", showCompletedSubtasks, ShowCompletedSubtasksSetter(viewModel))
            SwitchRow("Подтверждать удаление задач", confirmTaskDeletion, viewModel::setConfirmTaskDeletion)
        }

        SettingsCard("Данные") {
            // The button handlers here are objects built with the launcher, scope or dialog flag
            // they need.
            Button(onClick = ExportTasksAction(exportLauncher)) { Text("Экспорт задач в JSON") }
            Button(onClick = ImportTasksAction(importLauncher)) { Text("Импорт задач из JSON") }
            OutlinedButton(onClick = ShowSampleTasksAction(scope, viewModel, context)) {
                Text("Создать пример задач")
            }
            OutlinedButton(onClick = ShowClearAllTasksConfirmAction(showClearAllTasksConfirm)) {
                Text("Удалить все задачи")
            }
        }

        SettingsCard("Журнал событий") {
            OutlinedButton(onClick = viewModel::clearAppLogs) { Text("Очистить журнал") }
            // Entries are listed in appLogs order as device-zone date and time, bracketed type,
            // then message. For example, timeMillis 0 in a UTC zone prints 01.01.1970 00:00:00.
            appLogs.forEach { entry ->
                Text(
                    text = "${logTimeFormatter.format(Instant.ofEpochMilli(entry.timeMillis))} " +
                        "[${entry.type}] ${entry.message}",
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
    }

    // The dialog exists only while text is pending; an outside tap and the cancel button both use
    // a ClearImportJsonPendingAction.
    if (importJsonPending.value != null) {
        AlertDialog(
            onDismissRequest = ClearImportJsonPendingAction(importJsonPending),
            title = { Text("Импорт задач") },
            text = { Text("Все текущие задачи будут заменены задачами из файла. Действие нельзя отменить.") },
            confirmButton = {
                TextButton(onClick = ImportJsonAction(scope, importJsonPending, viewModel, context)) {
                    Text("Импортировать")
                }
            },
            dismissButton = {
                TextButton(onClick = ClearImportJsonPendingAction(importJsonPending)) { Text("Отмена") }
            },
        )
    }

    // The confirm button hides the dialog first and then starts clearAllTasks in the screen scope,
    // so the dialog closes at once while the deletion runs.
    if (showClearAllTasksConfirm.value) {
        AlertDialog(
            onDismissRequest = { showClearAllTasksConfirm.value = false },
            title = { Text("Удалить все задачи?") },
            text = { Text("Будут удалены все задачи и подзадачи. Действие нельзя отменить.") },
            confirmButton = {
                TextButton(
                    onClick = {
                        showClearAllTasksConfirm.value = false
                        scope.launch { viewModel.clearAllTasks() }
                    }
                ) { Text("Удалить") }
            },
            dismissButton = {
                TextButton(onClick = { showClearAllTasksConfirm.value = false }) { Text("Отмена") }
            },
        )
    }
}

/**
 * Built once at file level, so ZoneId.systemDefault() is read only then, and a later change of the
 * device zone is not picked up until the process restarts.
 */
private val logTimeFormatter =
    DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss").withZone(ZoneId.systemDefault())

// ============================================================
// Компоненты
// ============================================================

@Composable
private fun SettingsCard(title: String, content: @Composable ColumnScope.() -> Unit) {
    // Cards share the surfaceVariant container, and the title uses onSurfaceVariant to contrast
    // with it.
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceVariant
        )
    ) {
        // Callers' content is placed in this Column, so their children stack with 8dp spacing
        // below the title.
        Column(modifier = Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(
                text = title,
                style = MaterialTheme.typography.labelLarge,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            content()
        }
    }
}

/**
 * One radio option whose whole row is the click target.
 */
@Composable
private fun ChoiceRow(label: String, selected: Boolean, onClick: () -> Unit) {
    // The RadioButton gets onClick = null, so it only shows state and the selectable row takes
    // every tap.
    Row(
        modifier = Modifier.fillMaxWidth().selectable(selected = selected, onClick = onClick),
        verticalAlignment = Alignment.CenterVertically
    ) {
        RadioButton(selected = selected, onClick = null)
        Text(label, modifier = Modifier.padding(start = 12.dp), style = MaterialTheme.typography.bodyLarge)
    }
}

/** Integer slider over min..max, one step per value. */
@Composable
private fun MinutesSlider(label: String, value: Int, min: Int, max: Int, onChange: (Int) -> Unit) {
    // The label and the slider are emitted straight into the caller's ColumnScope, so inside a
    // card they stack as two separate children.
    Text(label, style = MaterialTheme.typography.bodyLarge)
    // steps counts the stops between the two ends, so max - min - 1 gives one stop per integer:
    // min 1 and max 4 give steps 2 and positions 1, 2, 3, 4. roundToInt turns the float back into
    // that integer.
    Slider(
        value = value.toFloat(),
        onValueChange = { onChange(it.roundToInt()) },
        valueRange = min.toFloat()..max.toFloat(),
        steps = max - min - 1
    )
}

@Composable
private fun SwitchRow(label: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    // As in ChoiceRow, the toggleable row handles taps, and the Switch with a null callback only
    // displays checked.
    Row(
        modifier = Modifier.fillMaxWidth().toggleable(value = checked, onValueChange = onCheckedChange),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the label the free width and pushes the Switch to the row's end.
        Text(label, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
        Switch(checked = checked, onCheckedChange = null)
    }
}
