/*
 * Tests UserPreferencesRepository against the Robolectric application's DataStore. Each test
 * starts from a cleared store and sets up state through repository calls, or through raw JSON
 * under the tasks key. It then reads the results back with first() on the repository's flows, and
 * several assertions compare ids in stored order.
 */
package com.example.oneplanne.data

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class UserPreferencesRepositoryTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val repo = UserPreferencesRepository(context)
    private val day = LocalDate.of(2024, 3, 10)
    private val tasksKey = stringPreferencesKey("tasks")

    /**
     * Builds one task object by hand: without a parent the string just closes, and with one it
     * appends parentId, so task("s", "a") ends with "parentId":"a"}.
     */
    private fun task(id: String, parent: String? = null, date: LocalDate = day, done: Boolean = false) =
        """{"id":"$id","title":"$id","done":$done,"planDate":"$date"""" +
            (parent?.let { ""","parentId":"$it"}""" } ?: "}")

    private fun json(vararg t: String) = t.joinToString(",", "[", "]")

    /**
     * Writes straight to the store, bypassing the repository, so a test can set up states addTask
     * would not make, such as a subtask dated apart from its root.
     */
    private suspend fun seed(vararg t: String) {
        context.dataStore.edit { it[tasksKey] = json(*t) }
    }

    private suspend fun ids() = repo.tasks.first().map { it.id }

    /**
     * Empties the whole store before every test, so nothing from another test is seen.
     */
    @Before
    fun clear() = runBlocking<Unit> { context.dataStore.edit { it.clear() } }

    @Test
    fun addTask_ignoresBlankTitle_subtaskTakesParentDate() = runBlocking {
        repo.addTask("   ", day)
        assertTrue(repo.tasks.first().isEmpty())
        repo.addTask("  Root ", day)
        val root = repo.tasks.first().single()
        assertEquals("Root", root.title)
        repo.addTask("Sub", day.plusDays(3), root.id)
        val sub = repo.tasks.first().last()
        assertEquals(root.id, sub.parentId)
        assertEquals(day, sub.planDate)
    }

    @Test
    fun setTaskDone_and_updateTaskTitle_changeOnlyThatTask() = runBlocking {
        seed(task("a"), task("b", "a"))
        repo.setTaskDone("a", true)
        repo.updateTaskTitle("b", "  New ")
        repo.updateTaskTitle("b", "  ")
        val (a, b) = repo.tasks.first()
        assertEquals(true to "a", a.done to a.title)
        assertEquals(false to "New", b.done to b.title)
    }

    @Test
    fun deleteTask_subtaskAlone_rootWithSubtree_clearsActive() = runBlocking {
        seed(task("a"), task("s1", "a"), task("s2", "a"), task("b"), task("s3", "b"))
        repo.setActiveTaskId("a")
        // Deleting subtask s3 removes only it. Deleting root a also removes s1 and s2, and it
        // clears the active id that pointed at a.
        repo.deleteTask("s3")
        assertEquals(listOf("a", "s1", "s2", "b"), ids())
        repo.deleteTask("a")
        assertEquals(listOf("b"), ids())
        assertNull(repo.activeTaskId.first())
    }

    @Test
    fun setTaskPlanDate_keepsOffsets_moveRootTaskToDate_setsSameDate() = runBlocking {
        seed(task("a"), task("s", "a", day.plusDays(1)), task("b"))
        // Trace: setting the subtask s alone changes nothing. Moving root a to day+2 then shifts s
        // by the same two days, from day+1 to day+3; had s moved to day+7, it would end at day+9.
        // moveRootTaskToDate instead puts both a and s on day+5.
        repo.setTaskPlanDate("s", day.plusDays(7))
        repo.setTaskPlanDate("a", day.plusDays(2))
        assertEquals(listOf(day.plusDays(2), day.plusDays(3), day), repo.tasks.first().map { it.planDate })
        repo.moveRootTaskToDate("a", day.plusDays(5))
        assertEquals(listOf(day.plusDays(5), day.plusDays(5), day), repo.tasks.first().map { it.planDate })
    }

    @Test
    fun moveRootTaskWithinDate_skipsHiddenCompletedRoots() = runBlocking {
        seed(task("a"), task("b", done = true), task("x", date = day.plusDays(1)), task("c"))
        // The visible roots on day are a and c, because b is done and hidden and x is on another
        // date. So a trades places with c, giving c, b, x, a. Repeating the move does nothing now
        // that a is last, and x cannot move within a date it is not on.
        repo.moveRootTaskWithinDate("a", day, 1, includeCompleted = false)
        assertEquals(listOf("c", "b", "x", "a"), ids())
        repo.moveRootTaskWithinDate("a", day, 1, includeCompleted = false)
        repo.moveRootTaskWithinDate("x", day, -1)
        assertEquals(listOf("c", "b", "x", "a"), ids())
    }

    @Test
    fun moveSubtaskWithinRoot_swapsWithNeighbourUnderSameRoot() = runBlocking {
        seed(task("r"), task("s1", "r"), task("o", "q"), task("s2", "r"), task("q"))
        // s1 and s2 are r's only subtasks, so moving s1 down swaps their slots while o, which
        // belongs to q, stays put. A second move down does nothing, and neither does a call naming
        // s2 as the root.
        repo.moveSubtaskWithinRoot("r", "s1", 1)
        assertEquals(listOf("r", "s2", "o", "s1", "q"), ids())
        repo.moveSubtaskWithinRoot("r", "s1", 1)
        repo.moveSubtaskWithinRoot("s2", "s1", -1)
        assertEquals(listOf("r", "s2", "o", "s1", "q"), ids())
    }

    @Test
    fun importTasksReplaceAll_rejectsBadFiles_replacesOnGoodOne() = runBlocking {
        seed(task("old"))
        repo.setActiveTaskId("old")
        // A non-array, duplicate ids and a subtask of a subtask each return non-null and leave the
        // old list in place. A valid file returns null, replaces everything and clears the active
        // id.
        assertNotNull(repo.importTasksReplaceAll("""{"id":"x"}"""))
        assertNotNull(repo.importTasksReplaceAll(json(task("x"), task("x"))))
        assertNotNull(repo.importTasksReplaceAll(json(task("a"), task("b", "a"), task("c", "b"))))
        assertEquals(listOf("old"), ids())
        assertNull(repo.importTasksReplaceAll(json(task("a"), task("b", "a"))))
        assertEquals(listOf(null, "a"), repo.tasks.first().map { it.parentId })
        assertNull(repo.activeTaskId.first())
    }

    @Test
    fun exportTasksAsJson_importsBackToSameTasks() = runBlocking {
        seed(task("a", done = true), task("b", "a", day.plusDays(1)))
        val before = repo.tasks.first()
        val exported = repo.exportTasksAsJson()
        repo.clearAllTasks()
        // Export, clear and import must give back an equal list, so every compared field survives
        // the round trip.
        assertNull(repo.importTasksReplaceAll(exported))
        assertEquals(before, repo.tasks.first())
    }

    @Test
    fun timerAndFontSettings_areClamped() = runBlocking {
        assertEquals(25, repo.workMinutes.first())
        // Values are clamped on write: 90 gives 60, 0 gives 1, 61 gives 60, 1 gives 2 and 2f gives
        // 1.25. Going lower, 2 gives 5 and 0.5f gives 0.85.
        repo.setWorkMinutes(90)
        repo.setShortBreakMinutes(0)
        repo.setLongBreakMinutes(61)
        repo.setSessionsBeforeLongBreak(1)
        repo.setFontScale(2f)
        assertEquals(listOf(60, 1, 60, 2), listOf(repo.workMinutes.first(), repo.shortBreakMinutes.first(),
            repo.longBreakMinutes.first(), repo.sessionsBeforeLongBreak.first()))
        assertEquals(1.25f, repo.fontScale.first())
        repo.setWorkMinutes(2)
        repo.setFontScale(0.5f)
        assertEquals(5, repo.workMinutes.first())
        assertEquals(0.85f, repo.fontScale.first())
    }

    @Test
    fun recreateSampleTasks_replacesAllWith35_and_clearAllTasks_emptiesList() = runBlocking {
        seed(task("mine"))
        repo.setActiveTaskId("mine")
        assertEquals(35, repo.recreateSampleTasks())
        val tasks = repo.tasks.first()
        assertEquals(35, tasks.size)
        // 35 tasks with 18 roots leaves 17 subtasks, each on its root's date. Both recreating the
        // samples and clearing all tasks reset the active id.
        assertEquals(18, tasks.count { it.parentId == null })
        assertTrue(tasks.all { t -> t.parentId == null || tasks.first { it.id == t.parentId }.planDate == t.planDate })
        assertNull(repo.activeTaskId.first())
        repo.setActiveTaskId(tasks[0].id)
        repo.clearAllTasks()
        assertTrue(repo.tasks.first().isEmpty())
        assertNull(repo.activeTaskId.first())
    }

    @Test
    fun appendAppLog_keepsNewest400_clearAppLogs_empties() = runBlocking {
        // Raw entries m0 to m399, with keys t, type and msg, fill the log to 400. Appending one
        // drops m0, so m1 comes first and the new entry last.
        val full = JSONArray((0 until 400).map { mapOf("t" to it, "type" to "x", "msg" to "m$it") })
        context.dataStore.edit { it[stringPreferencesKey("app_event_logs")] = full.toString() }
        repo.appendAppLog("focus_complete", "new")
        val logs = repo.appLogs.first()
        assertEquals(400, logs.size)
        assertEquals("m1", logs.first().message)
        assertEquals("focus_complete" to "new", logs.last().type to logs.last().message)
        repo.clearAppLogs()
        assertTrue(repo.appLogs.first().isEmpty())
    }

    @Test
    fun ensureLegacyTasksHavePlanDate_fillsMissingDates_leavesUnreadableList() = runBlocking {
        context.dataStore.edit { it[tasksKey] = """[{"id":"a","title":"a"},${task("b")}]""" }
        // Task a, stored without planDate, gets today's date while b keeps its own. When the list
        // holds entries like those below, the stored string is left exactly as it was.
        repo.ensureLegacyTasksHavePlanDate()
        val stored = JSONArray(context.dataStore.data.first()[tasksKey])
        assertEquals(LocalDate.now().toString(), stored.getJSONObject(0).getString("planDate"))
        assertEquals(day.toString(), stored.getJSONObject(1).getString("planDate"))
        val unreadable = """[{"id":"a"},5]"""
        context.dataStore.edit { it[tasksKey] = unreadable }
        repo.ensureLegacyTasksHavePlanDate()
        assertEquals(unreadable, context.dataStore.data.first()[tasksKey])
    }

    @Test
    fun repairActiveTaskIdIfInvalid_clearsOnlyUnknownId() = runBlocking {
        seed(task("a"))
        repo.setActiveTaskId("a")
        // A known active id is kept; one naming no stored task is cleared.
        repo.repairActiveTaskIdIfInvalid()
        assertEquals("a", repo.activeTaskId.first())
        repo.setActiveTaskId("gone")
        repo.repairActiveTaskIdIfInvalid()
        assertNull(repo.activeTaskId.first())
    }
}
