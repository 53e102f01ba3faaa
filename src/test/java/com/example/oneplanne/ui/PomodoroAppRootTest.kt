/*
 * Checks MainActivity's bottom navigation, where each tab is found by its content description and
 * clicking it shows that tab's screen. A focus session started from a task keeps the Pomodoro tab
 * selected and disables the other tabs until it is aborted. The second test seeds the store off
 * the main thread, then acts only through the UI and reads the event log through the repository.
 */
package com.example.oneplanne.ui

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.datastore.preferences.core.edit
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.oneplanne.MainActivity
import com.example.oneplanne.PomodoroApplication
import com.example.oneplanne.data.dataStore
import com.example.oneplanne.write
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import java.time.LocalDate

@RunWith(AndroidJUnit4::class)
class PomodoroAppRootTest {

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Clicks match the label in the unmerged tree; the selection and enabled checks below use the
     * default merged tree.
     */
    private fun tab(label: String) = rule.onNodeWithContentDescription(label, useUnmergedTree = true)

    @Test
    fun opensOnTasksAndEachTabShowsItsScreen() {
        rule.onNodeWithContentDescription("Tasks").assertIsSelected()
        tab("Pomodoro").performClick()
        rule.onNodeWithText("Старт").assertExists()
        tab("Stats").performClick()
        rule.onNodeWithText("Статистика").assertExists()
        tab("Settings").performClick()
        rule.onNodeWithText("Удалить все задачи").assertExists()
        tab("Task All").performClick()
        rule.onNodeWithContentDescription("Task All").assertIsSelected()
        tab("Tasks").performClick()
        rule.onNodeWithContentDescription("Tasks").assertIsSelected()
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun pomodoroFromATaskLocksTheOtherTabsUntilAborted() {
        // Taken from the application, so the test uses the same repository instance as the app.
        val repository = (rule.activity.application as PomodoroApplication).preferencesRepository
        val store = rule.activity.dataStore
        // Clears the store, sets a five-minute focus and adds a task dated today so it appears on
        // the Tasks tab.
        rule.write {
            store.edit { it.clear() }
            repository.setWorkMinutes(5)
            repository.addTask("Locked task", LocalDate.now())
        }
        rule.waitUntil(5_000) { rule.onAllNodes(hasText("Locked task")).fetchSemanticsNodes().isNotEmpty() }
        // Opens the task's actions menu and starts focus from it, which moves to the Pomodoro tab.
        rule.onNodeWithContentDescription("Действия").performClick()
        rule.onNodeWithText("Начать фокус").performClick()
        rule.waitUntil(5_000) { rule.onAllNodes(hasText("Прервать")).fetchSemanticsNodes().isNotEmpty() }

        rule.onNodeWithContentDescription("Pomodoro").assertIsSelected().assertIsEnabled()
        rule.onNodeWithText("Locked task").assertExists()
        // The set work length, not the default 25:00, even on the view model's first start.
        rule.onNodeWithText("5:00").assertExists()
        // Polled because the start event is stored asynchronously; exactly one event,
        // pomodoro_start, is expected.
        val log = { runBlocking { repository.appLogs.first() }.map { it.type } }
        rule.waitUntil(5_000) { log().isNotEmpty() }
        assertEquals(listOf("pomodoro_start"), log())
        for (label in listOf("Tasks", "Task All", "Stats", "Settings")) {
            rule.onNodeWithContentDescription(label).assertIsNotEnabled()
        }
        // A click on a disabled tab leaves Pomodoro selected.
        tab("Stats").performClick()
        rule.onNodeWithContentDescription("Pomodoro").assertIsSelected()

        // Aborting returns to Tasks and enables the tabs again.
        rule.onNodeWithText("Прервать").performClick()
        rule.onNodeWithContentDescription("Tasks").assertIsSelected().assertIsEnabled()
        rule.onNodeWithContentDescription("Stats").assertIsEnabled()
    }
}
