/*
 * Seeds tasks, Pomodoro totals and a raw event log in one off-main write, then opens the Stats tab
 * and checks each figure it shows. Log times are milliseconds counted back from now, so the
 * day-based figures follow the current date.
 */
package com.example.oneplanne.ui.screens.stats

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.datastore.preferences.core.edit
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.oneplanne.MainActivity
import com.example.oneplanne.PomodoroApplication
import com.example.oneplanne.data.UserPreferencesRepository
import com.example.oneplanne.data.dataStore
import com.example.oneplanne.write
import kotlinx.coroutines.flow.first
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import java.time.LocalDate

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class StatsScreenTest {

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun showsTotalsPercentagesStreakAndLastSevenDays() {
        val repository = (rule.activity.application as PomodoroApplication).preferencesRepository
        val today = LocalDate.now()
        val day = 86_400_000L
        val now = System.currentTimeMillis()
        val store = rule.activity.dataStore
        rule.write {
            store.edit { it.clear() }
            // Three roots are added, two for today and one two days later. roots[0], the first
            // added and titled Today done, gets two subtasks, and one of them is marked done along
            // with it.
            repository.addTask("Today done", today)
            repository.addTask("Today open", today)
            repository.addTask("Later", today.plusDays(2))
            val roots = repository.tasks.first()
            repository.addTask("Sub done", today, roots[0].id)
            repository.addTask("Sub open", today, roots[0].id)
            val sub = repository.tasks.first().first { it.title == "Sub done" }
            repository.setTaskDone(roots[0].id, true)
            repository.setTaskDone(sub.id, true)
            // 1500 + 2220 = 3720 seconds, shown as 1 h 2 min, over 2 completed Pomodoros.
            repository.recordCompletedPomodoro(1500)
            repository.recordCompletedPomodoro(2220)
            // Focus sessions today (2), yesterday and three days ago: a streak of 2.
            val logs = JSONArray()
            listOf(now, now, now - day, now - 3 * day, now - 3 * day).forEach {
                logs.put(JSONObject().put("t", it).put("type", "focus_complete").put("msg", ""))
            }
            // Only focus_complete entries count as sessions, so this start entry today adds
            // nothing.
            logs.put(JSONObject().put("t", now).put("type", "pomodoro_start").put("msg", ""))
            // Replaces the whole log, including any entries the calls above stored.
            store.edit { it[UserPreferencesRepository.KEY_APP_LOGS] = logs.toString() }
        }
        rule.onNodeWithContentDescription("Stats", useUnmergedTree = true).performClick()
        // Waiting for "Осталось: 2" means the seeded roots have reached the screen.
        rule.waitUntil(5_000) { rule.onAllNodes(hasText("Осталось: 2")).fetchSemanticsNodes().isNotEmpty() }

        fun shows(text: String) = rule.onNodeWithText(text).performScrollTo()
        shows("2")                                    // completed Pomodoros
        shows("1 ч 2 мин")                            // 3720 focus seconds
        shows("Всего: 3"); shows("Осталось: 2")       // roots: 1 of 3 done
        shows("Всего: 2"); shows("Осталось: 1")       // subtasks: 1 of 2 done
        rule.onAllNodes(hasText("Выполнено: 1")).assertCountEquals(2)
        shows("40%")                                  // 2 of 5 tasks overall
        shows("Pomodoro сегодня: 2")
        // Today's planned roots are Today done and Today open, and one of them is done; Later is
        // not counted.
        shows("Выполнено задач (из запланированных на сегодня): 1")
        shows("Выполнено подзадач (из запланированных на сегодня): 1")
        // A streak of 2: today and yesterday have sessions, and two days ago has none.
        shows("2 дн.")
        // One of 3 roots done gives 33%, and one of 2 subtasks gives 50%.
        shows("Задачи: 33%"); shows("Подзадачи: 50%")
        // The last seven days by day.month: today 2, yesterday 1, three days ago 2 and the rest 0.
        for (offset in 6 downTo 0) {
            val date = today.minusDays(offset.toLong())
            val count = when (offset) { 0, 3 -> 2; 1 -> 1; else -> 0 }
            shows("${date.dayOfMonth}.${date.monthValue}: $count")
        }
    }
}
