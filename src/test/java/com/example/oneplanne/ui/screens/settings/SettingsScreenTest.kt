/*
 * Drives the Settings tab through its controls and checks the effects on the repository, on other
 * tabs, on the theme and on toasts. Before each test the store is cleared and Settings is opened.
 * Store writes go through write, which runs repository calls off the main thread, and until polls
 * for up to five seconds because results land asynchronously. Document pickers are answered
 * through the shadow activity.
 */
package com.example.oneplanne.ui.screens.settings

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.Toast
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.sp
import androidx.datastore.preferences.core.edit
import com.example.oneplanne.MainActivity
import com.example.oneplanne.PomodoroApplication
import com.example.oneplanne.data.UserPreferencesRepository
import com.example.oneplanne.data.UserPreferencesRepository.Companion.MAX_FONT_SCALE
import com.example.oneplanne.data.UserPreferencesRepository.Companion.MAX_WORK_MINUTES
import com.example.oneplanne.data.UserPreferencesRepository.Companion.MIN_FONT_SCALE
import com.example.oneplanne.data.UserPreferencesRepository.Companion.MIN_WORK_MINUTES
import com.example.oneplanne.data.dataStore
import com.example.oneplanne.write
import java.io.File
import java.time.LocalDate
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToast

/**
 * Compose tests resume the screen's coroutines on the thread that ends a DataStore write, which has
 * no Looper; this lets their toasts be made there.
 */
@Implements(Toast::class)
class AnyThreadToast : ShadowToast() {
    @Implementation
    protected fun __constructor__(context: Context, looper: Looper?) {}
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AnyThreadToast::class])
class SettingsScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * A getter, so the application is read through the activity only after the rule has launched
     * it.
     */
    private val repo get() = (rule.activity.application as PomodoroApplication).preferencesRepository

    @Before
    fun openSettings() {
        val store = rule.activity.dataStore
        write { store.edit { it.clear() } }
        tab("Settings")
    }

    /**
     * The block gets the repository as its receiver; repo is read here on the calling thread
     * before the work moves to IO.
     */
    private fun write(block: suspend UserPreferencesRepository.() -> Unit) {
        val repository = repo
        rule.write { repository.block() }
    }

    private fun tab(label: String) = rule.onNodeWithContentDescription(label).performClick()
    /**
     * Scrolls the node into view first, since lower settings may be off screen.
     */
    private fun click(text: String) = rule.onNodeWithText(text).performScrollTo().performClick()
    private fun tasks() = runBlocking { repo.tasks.first() }
    private fun until(condition: () -> Boolean) = rule.waitUntil(5_000, condition)
    /**
     * Substring match, so text inside a longer line, such as a log entry, counts.
     */
    private fun shown(text: String) = rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    /**
     * Finds a slider by its exact value range, which tells the font-scale slider apart from the
     * work-length one.
     */
    private fun slider(range: ClosedFloatingPointRange<Float>) = rule.onNode(
        SemanticsMatcher("slider $range") { it.config.getOrNull(SemanticsProperties.ProgressBarRangeInfo)?.range == range }
    )

    /**
     * Asks the node for its text layout through the semantics action and returns the resolved
     * style, so colour and font size can be compared. first throws when no layout was supplied.
     */
    private fun style(text: String): TextStyle {
        val layouts = mutableListOf<TextLayoutResult>()
        rule.onNodeWithText(text, useUnmergedTree = true)
            .performSemanticsAction(SemanticsActions.GetTextLayoutResult) { it(layouts) }
        return layouts.first().layoutInput.style
    }

    /** Answers the document picker the screen just launched with [file]. */
    private fun pick(file: File) {
        val shadow = shadowOf(rule.activity)
        // Returns RESULT_OK with the file's Uri to the last activity started for a result, so the
        // screen reads from or writes to that file.
        shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    /**
     * An import needs the button, the picked file and a confirming click on "Импортировать".
     */
    private fun importFile(file: File) {
        click("Импорт задач из JSON")
        pick(file)
        rule.onNodeWithText("Импортировать").performClick()
    }

    @Test
    fun themeAccentAndFontShowInMaterialTheme() {
        click("Тёмная")
        click("Красный")
        slider(MIN_FONT_SCALE..MAX_FONT_SCALE).performSemanticsAction(SemanticsActions.SetProgress) { it(MAX_FONT_SCALE) }
        // onPrimary of the dark red scheme; headlineSmall is 24 sp.
        until { style("Экспорт задач в JSON").color == Color(0xFFB71C1C) }
        // 30 sp is the 24 sp of headlineSmall times the top scale of 1.25.
        until { style("Настройки").fontSize == 30.sp }
    }

    @Test
    fun workLengthShowsOnPomodoroTab() {
        slider(MIN_WORK_MINUTES.toFloat()..MAX_WORK_MINUTES.toFloat())
            .performSemanticsAction(SemanticsActions.SetProgress) { it(37f) }
        // A DataStore reader that starts while the write is still on disk can miss it, so the
        // Pomodoro tab is opened only once the write has landed.
        until { runBlocking { repo.workMinutes.first() } == 37 }
        tab("Pomodoro")
        until { shown("37:00") }
    }

    @Test
    fun hidingCompletedTasksHidesThemOnTasks() {
        // One completed task dated today, added through import.
        write { importTasksReplaceAll("""[{"id":"d","title":"Готовая","done":true,"planDate":"${LocalDate.now()}"}]""") }
        tab("Tasks")
        until { shown("Готовая") }
        tab("Settings")
        // Completed tasks show at first, as the check above proves, so this click hides them.
        click("Показывать выполненные задачи")
        tab("Tasks")
        until { !shown("Готовая") }
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun exportedFileImportsBackToTheSameTasks() {
        write { recreateSampleTasks() }
        val before = tasks()
        val file = File(rule.activity.cacheDir, "export.json")
        click("Экспорт задач в JSON")
        pick(file)
        // The success toast is awaited before clearing, so the export has been written to the
        // file.
        until { ShadowToast.getTextOfLatestToast() == "Экспорт выполнен" }
        write { clearAllTasks() }
        importFile(file)
        until { tasks() == before }
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun invalidFileShowsErrorAndKeepsTasks() {
        write { recreateSampleTasks() }
        val before = tasks()
        // An object in place of an array is rejected with an error toast, and the tasks stay as
        // they were.
        importFile(File(rule.activity.cacheDir, "bad.json").apply { writeText("{}") })
        until { ShadowToast.getTextOfLatestToast() == "Файл должен содержать JSON-массив задач" }
        assertEquals(before, tasks())
    }

    @Test
    fun samplesGive35Tasks() {
        click("Создать пример задач")
        // The toast carries the count that recreateSampleTasks returns.
        until { ShadowToast.getTextOfLatestToast() == "Пример задач создан (35)" }
        assertEquals(35, tasks().size)
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun clearAllEmptiesTheList() {
        write { recreateSampleTasks() }
        click("Удалить все задачи")
        // Confirms the deletion in the dialog.
        rule.onNodeWithText("Удалить").performClick()
        until { tasks().isEmpty() }
    }

    @Test
    fun logListsEventsAndClears() {
        write { appendAppLog("import_error", "Сбой чтения") }
        // Log lines show as [type] message.
        until { shown("[import_error] Сбой чтения") }
        click("Очистить журнал")
        until { !shown("Сбой чтения") }
    }
}
