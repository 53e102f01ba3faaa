/*
 * Connects the settings screen to UserPreferencesRepository. Each stored preference flow becomes a
 * StateFlow held in viewModelScope, and each setter launches a repository write in that same
 * scope. Reads and writes meet only in the repository, so a written value shows up in the matching
 * StateFlow once the repository flow emits it. The suspend methods for export, import, logging and
 * task resets pass straight through to the repository and run in the caller's coroutine.
 */
package com.example.oneplanne.ui.screens.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.oneplanne.data.AccentColor
import com.example.oneplanne.data.ThemeMode
import com.example.oneplanne.data.UserPreferencesRepository
import com.example.oneplanne.data.UserPreferencesRepository.Companion.DEFAULT_FONT_SCALE
import com.example.oneplanne.data.UserPreferencesRepository.Companion.DEFAULT_LONG_BREAK_MINUTES
import com.example.oneplanne.data.UserPreferencesRepository.Companion.DEFAULT_SESSIONS_BEFORE_LONG
import com.example.oneplanne.data.UserPreferencesRepository.Companion.DEFAULT_SHORT_BREAK_MINUTES
import com.example.oneplanne.data.UserPreferencesRepository.Companion.DEFAULT_WORK_MINUTES
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class SettingsViewModel(private val repository: UserPreferencesRepository) : ViewModel() {

    /**
     * WhileSubscribed(5000) keeps the upstream collection alive for 5 seconds after the last
     * collector leaves, so a short gap such as a configuration change does not restart the
     * repository flow. Until the first emission arrives, readers see the initial value, here
     * ThemeMode.SYSTEM.
     */
    val themeMode = repository.themeMode
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), ThemeMode.SYSTEM)

    val workMinutes = repository.workMinutes
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), DEFAULT_WORK_MINUTES)

    val shortBreakMinutes = repository.shortBreakMinutes
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), DEFAULT_SHORT_BREAK_MINUTES)

    val longBreakMinutes = repository.longBreakMinutes
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), DEFAULT_LONG_BREAK_MINUTES)

    val sessionsBeforeLongBreak = repository.sessionsBeforeLongBreak
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), DEFAULT_SESSIONS_BEFORE_LONG)

    val accentColor = repository.accentColor
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), AccentColor.BLUE)

    val fontScale = repository.fontScale
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), DEFAULT_FONT_SCALE)

    /**
     * The initial values here and in the next two properties (true, true, false) are literals
     * rather than repository constants, and the screen shows them only until the repository emits.
     */
    val showCompletedTasks = repository.showCompletedTasks
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), true)

    val showCompletedSubtasks = repository.showCompletedSubtasks
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), true)

    val confirmTaskDeletion = repository.confirmTaskDeletion
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    /**
     * Starts as an empty list, so no log entries appear until the repository emits.
     */
    val appLogs = repository.appLogs
        .stateIn(
            viewModelScope,
            SharingStarted.WhileSubscribed(5000),
            emptyList()
        )

    /**
     * Returns at once without waiting for the write. The new value comes back through themeMode,
     * not from this call. All the setters below follow this pattern and pass their arguments on
     * unchecked.
     */
    fun setThemeMode(mode: ThemeMode) {
        viewModelScope.launch { repository.setThemeMode(mode) }
    }

    fun setWorkMinutes(minutes: Int) {
        viewModelScope.launch { repository.setWorkMinutes(minutes) }
    }

    fun setShortBreakMinutes(minutes: Int) {
        viewModelScope.launch { repository.setShortBreakMinutes(minutes) }
    }

    fun setLongBreakMinutes(minutes: Int) {
        viewModelScope.launch { repository.setLongBreakMinutes(minutes) }
    }

    fun setSessionsBeforeLongBreak(count: Int) {
        viewModelScope.launch { repository.setSessionsBeforeLongBreak(count) }
    }

    fun setFontScale(scale: Float) {
        viewModelScope.launch { repository.setFontScale(scale) }
    }

    fun setAccentColor(accent: AccentColor) {
        viewModelScope.launch { repository.setAccentColor(accent) }
    }

    fun setShowCompletedTasks(show: Boolean) {
        viewModelScope.launch { repository.setShowCompletedTasks(show) }
    }

    fun setShowCompletedSubtasks(show: Boolean) {
        viewModelScope.launch { repository.setShowCompletedSubtasks(show) }
    }

    fun setConfirmTaskDeletion(confirm: Boolean) {
        viewModelScope.launch { repository.setConfirmTaskDeletion(confirm) }
    }

    fun clearAppLogs() {
        viewModelScope.launch { repository.clearAppLogs() }
    }

    /**
     * Runs in the caller's coroutine rather than viewModelScope, so cancelling the caller also
     * cancels the export.
     */
    suspend fun exportTasksJson(): String = repository.exportTasksAsJson()

    /**
     * Returns the repository's nullable String unchanged, leaving its meaning to the repository.
     */
    suspend fun importTasksReplaceAll(json: String): String? = repository.importTasksReplaceAll(json)

    /**
     * exportTasksJson writes no log itself, so a successful export is recorded only by calling
     * this method, under the tag "export".
     */
    suspend fun logExportSuccess() {
        repository.appendAppLog("export", "Экспорт задач в файл")
    }

    suspend fun logImportSuccess() {
        repository.appendAppLog("import", "Импорт с полной заменой задач")
    }

    /**
     * Stores the message exactly as given, under the tag "import_error".
     */
    suspend fun logImportError(message: String) {
        repository.appendAppLog("import_error", message)
    }

    /**
     * Passes the repository's Int result through unchanged.
     */
    suspend fun recreateSampleTasks(): Int = repository.recreateSampleTasks()

    suspend fun clearAllTasks() {
        repository.clearAllTasks()
    }
}
