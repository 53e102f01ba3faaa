/*
 * Runs the Pomodoro timer on Robolectric's paused main looper. openPomodoroWith clears the store,
 * sets a five-minute focus plus the test's own settings, and opens the tab. advance then moves the
 * looper clock one second at a time so each posted tick runs. The checks read the shown time and,
 * through the repository, the completed count, the focus seconds and the event types in order.
 */
package com.example.oneplanne.ui.screens.pomodoro

import android.os.Looper
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.datastore.preferences.core.edit
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.oneplanne.MainActivity
import com.example.oneplanne.PomodoroApplication
import com.example.oneplanne.data.UserPreferencesRepository
import com.example.oneplanne.data.dataStore
import com.example.oneplanne.write
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class PomodoroScreenTest {

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * A getter, so the activity is read only when used, after the rule has launched it.
     */
    private val repository get() = (rule.activity.application as PomodoroApplication).preferencesRepository

    // Each tick posts the next one a second after the clock it sees, so the clock moves a second at a time.
    private fun advance(seconds: Int) {
        repeat(seconds) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) }
        rule.waitForIdle()
    }

    private fun showsText(text: String) = rule.waitUntil(5_000) {
        rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    }

    // Settings from a cleared store, then the Pomodoro tab on a 5-minute focus.
    private fun openPomodoroWith(settings: suspend UserPreferencesRepository.() -> Unit) {
        val store = rule.activity.dataStore
        // Copied to a local on the calling thread, so the IO block does not read the rule's
        // activity.
        val repository = repository
        rule.write {
            store.edit { it.clear() }
            repository.setWorkMinutes(5)
            repository.settings()
        }
        rule.onNodeWithContentDescription("Pomodoro", useUnmergedTree = true).performClick()
        // Waiting for 5:00 shows that the set length has reached the screen before any button is
        // pressed.
        showsText("5:00")
    }

    @Test
    fun timerCountsPausesResumesAndChainsFocusIntoShortBreak() {
        openPomodoroWith { setShortBreakMinutes(2) }

        rule.onNodeWithText("Старт").performClick()
        // Ten seconds of running show 4:50. While paused, the next ten leave it there, and after
        // resuming 290 more finish the 300 seconds.
        advance(10)
        rule.onNodeWithText("4:50").assertExists()

        rule.onNodeWithText("Пауза").performClick()
        advance(10)
        rule.onNodeWithText("4:50").assertExists()
        rule.onNodeWithText("Продолжить").performClick()
        advance(290)

        // The focus ran out: one Pomodoro with the seconds of its last run, then a running short break.
        showsText("Короткий перерыв")
        runBlocking {
            assertEquals(1, repository.completedPomodoros.first())
            assertEquals(290L, repository.totalFocusSeconds.first())
            assertEquals(
                listOf("pomodoro_start", "pomodoro_pause", "pomodoro_resume", "focus_complete", "to_short_break"),
                repository.appLogs.first().map { it.type }
            )
        }
        // The break started on its own: one second takes 2:00 to 1:59, and the running state shows
        // the pause button.
        advance(1)
        rule.onNodeWithText("1:59").assertExists()
        rule.onNodeWithText("Пауза").assertExists()
    }

    @Test
    fun longBreakFollowsTheSetNumberOfSessions() {
        openPomodoroWith {
            setShortBreakMinutes(1)
            setLongBreakMinutes(2)
            setSessionsBeforeLongBreak(2)
        }
        rule.onNodeWithText("Старт").performClick()
        // With two sessions per long break, the run is 300 s of focus, a 60 s short break and 300
        // s of focus, then a two-minute long break showing 2:00.
        advance(300)
        showsText("Короткий перерыв")
        advance(60)
        showsText("Фокус")
        advance(300)

        showsText("Длинный перерыв")
        showsText("2:00")
        runBlocking {
            assertEquals(
                listOf("pomodoro_start", "focus_complete", "to_short_break", "focus_complete", "to_long_break"),
                repository.appLogs.first().map { it.type }
            )
        }
    }
}
