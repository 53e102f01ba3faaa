/*
 * Drives the tasks screen of the real main activity under Robolectric, seeding and reading tasks
 * through the application's preferences repository and acting through Compose semantics queries.
 * Before each test the DataStore is emptied. Tasks are then seeded with add, and helpers find
 * unlabelled buttons, day cells and row menus by geometry or text. Tests wait on either the
 * semantics tree or the repository's tasks flow. Writes go through write so the main looper keeps
 * running, and reads block only for the first emitted list, so later state is always polled with
 * waitFor.
 */
package com.example.oneplanne.ui.screens.tasks

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.datastore.preferences.core.edit
import com.example.oneplanne.MainActivity
import com.example.oneplanne.PomodoroApplication
import com.example.oneplanne.write
import com.example.oneplanne.data.Task
import com.example.oneplanne.data.UserPreferencesRepository
import com.example.oneplanne.data.dataStore
import java.time.LocalDate
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
// A width above 320dp never lets a dialog with a text field go idle (Robolectric issue 8460).
@Config(qualifiers = "h891dp")
class TasksScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private val repo get() = (rule.activity.application as PomodoroApplication).preferencesRepository
    private val today = LocalDate.now()
    /**
     * Same month and year as today but never the same day: on the 15th it is the 16th, on any
     * other day it is the 15th.
     */
    private val otherDay = today.withDayOfMonth(if (today.dayOfMonth == 15) 16 else 15)

    /**
     * Writes off the main thread and keeps its looper running meanwhile: DataStore runs each edit
     * in its caller's context, the view model's on the main thread, so blocking it would deadlock.
     */
    private fun write(block: suspend UserPreferencesRepository.() -> Unit) {
        // Resolved here on the test thread, so the block handed to rule.write does not reach
        // through rule.activity itself.
        val repository = repo
        rule.write { repository.block() }
    }

    @Before
    fun clear() {
        // Captured before the write for the same reason as repository above; clearing every key
        // gives each test an empty task list and default settings.
        val context = rule.activity
        write { context.dataStore.edit { it.clear() } }
    }

    private fun add(title: String, date: LocalDate = today, parent: Task? = null): Task {
        write { addTask(title, date, parent?.id) }
        // Returns whatever task comes last in the stored list after the write, and callers treat
        // it as the one just added.
        return tasks().last()
    }

    /**
     * A one-off snapshot of the first emission, not a live view, which is why state changes are
     * checked inside waitFor.
     */
    private fun tasks() = runBlocking { repo.tasks.first() }

    /**
     * single throws on zero or several matches, so titles must be unique within a test.
     */
    private fun task(title: String) = tasks().single { it.title == title }

    /**
     * Polls until condition holds and fails the test if it is still false after 10 000 ms.
     */
    private fun waitFor(condition: () -> Boolean) = rule.waitUntil(10_000) { condition() }

    /**
     * Uses onAllNodes so that zero or several matches don't throw while polling.
     */
    private fun waitText(text: String) = waitFor { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /** The dialogs' buttons carry blank labels; the confirm button comes last. */
    private fun confirmButton() = rule.onAllNodes(hasText("") and hasClickAction()).let {
        // If no blank clickable node exists the index is -1 and the lookup fails.
        it[it.fetchSemanticsNodes().size - 1]
    }

    /**
     * pick gets the nodes in the same order onAllNodes indexes them, so the returned position
     * selects that node; -1 fails.
     */
    private fun clickAt(matcher: SemanticsMatcher, pick: (List<SemanticsNode>) -> Int) =
        rule.onAllNodes(matcher).let { it[pick(it.fetchSemanticsNodes())] }.performClick()

    /** Clickable nodes with no label at all: the header's arrow, and the add button lowest on screen. */
    private val unlabelled = hasClickAction() and SemanticsMatcher("unlabelled") {
        // A node matches only if all three properties are absent, so a blank-labelled button,
        // which still carries Text, is excluded.
        listOf(SemanticsProperties.Text, SemanticsProperties.ContentDescription, SemanticsProperties.EditableText)
            .all { key -> it.config.getOrNull(key) == null }
    }

    /**
     * Picks the unlabelled node with the greatest bottom bound: with the arrow's bottom at 56 and
     * the add button's at 800, index of the add button wins.
     */
    private fun openAddDialog() = clickAt(unlabelled) { nodes -> nodes.indices.maxBy { nodes[it].boundsInRoot.bottom } }

    private fun pickDay(day: LocalDate) {
        // Digits may not flank the number, so for day 5 the text 5 matches but 15 and 25 do not.
        val number = Regex("(^|\\D)${day.dayOfMonth}(\\D|$)")
        // Takes the first clickable node with any text entry matching, then confirms the picker.
        rule.onAllNodes(hasClickAction() and SemanticsMatcher("day ${day.dayOfMonth}") { node ->
            node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { number.containsMatchIn(it.text) }
        })[0].performClick()
        confirmButton().performClick()
    }

    private fun rootMenu(index: Int, item: String) {
        // index counts the rows' action buttons in semantics order, 0 being the first.
        rule.onAllNodes(hasContentDescription("Действия"))[index].performClick()
        rule.onNodeWithText(item).performClick()
    }

    private fun dragDown(text: String) = rule.onNodeWithText(text).performTouchInput {
        down(center)
        // Holding 1 000 ms before moving turns the gesture into a long press, which starts the
        // drag.
        advanceEventTime(1_000)
        // Eight moves of a tenth of the row height each, 0.8 of a row in all: a 50 px row moves 40
        // px.
        repeat(8) { moveBy(Offset(0f, height / 10f)) }
        up()
    }

    @Test
    fun addTask_forToday_andForDatePickedInTheAddDialog() {
        openAddDialog()
        // Disabled while the title is empty, enabled once text is typed.
        confirmButton().assertIsNotEnabled()
        rule.onNode(hasSetTextAction()).performTextInput("Today task")
        confirmButton().assertIsEnabled().performClick()
        waitText("Today task")

        openAddDialog()
        rule.onNode(hasSetTextAction()).performTextInput("Other task")
        // The date field shows the ISO form of LocalDate.toString, and clicking it opens the
        // picker.
        rule.onNodeWithText(today.toString()).performClick()
        pickDay(otherDay)
        rule.onNodeWithText(otherDay.toString()).assertExists()
        confirmButton().performClick()
        waitFor { tasks().any { it.title == "Other task" && it.planDate == otherDay } }
        // The second dialog's date pick must not touch the first task.
        assertEquals(today, task("Today task").planDate)
    }

    @Test
    fun dayPicker_showsThePickedDaysTasks() {
        add("Later task", otherDay)
        // The header shows today in ruDateHeader format and opens the same day picker.
        rule.onNodeWithText(today.format(ruDateHeader)).performClick()
        pickDay(otherDay)
        waitText("Later task")
    }

    @Test
    fun subtasks_addTwo_andTickOne() {
        add("Root")
        waitText("Root")
        rule.onNodeWithText("Root").performClick()
        rule.onNodeWithText("+ Подзадача").performClick()
        for (title in listOf("Sub A", "Sub B")) {
            rule.onNode(hasSetTextAction()).performTextInput(title)
            val field = rule.onNode(hasSetTextAction()).fetchSemanticsNode().boundsInRoot
            // The add control is the first clickable node right of the text field whose vertical
            // centre lies within the field's height.
            clickAt(hasClickAction()) { nodes ->
                nodes.indexOfFirst { it.boundsInRoot.left >= field.right && it.boundsInRoot.center.y in field.top..field.bottom }
            }
            waitText(title)
        }
        // The second toggleable node, which the next lines treat as Sub A's checkbox.
        rule.onAllNodes(isToggleable())[1].performClick()
        waitFor { task("Sub A").done }
        rule.onAllNodes(isToggleable())[1].assertIsOn()
        // Only the ticked subtask changes, not its sibling.
        assertEquals(listOf(true, false), listOf(task("Sub A").done, task("Sub B").done))
    }

    @Test
    fun rename_changesTheTitle() {
        add("Old title")
        waitText("Old title")
        rootMenu(0, "Редактировать")
        rule.onNode(hasSetTextAction()).performTextClearance()
        rule.onNode(hasSetTextAction()).performTextInput("New title")
        confirmButton().performClick()
        waitText("New title")
    }

    @Test
    fun move_toAnotherDay_andPlusSevenDays() {
        val root = add("Moved")
        add("Child", parent = root)
        add("Week")
        waitText("Week")
        rootMenu(0, "Перенести на день")
        pickDay(otherDay)
        // Child counts too, so moving the root must carry its subtask; Week then becomes the only
        // row left on today.
        waitFor { tasks().all { it.title == "Week" || it.planDate == otherDay } }
        // Index 0 is now Week's menu, since the moved root no longer shows on today.
        rootMenu(0, "+7 дней")
        waitFor { task("Week").planDate == today.plusDays(7) }
    }

    @Test
    fun longPressDrag_reordersTasksAndSubtasks() {
        val a = add("Task A")
        add("Task B")
        listOf("a1", "a2", "a3").forEach { add(it, parent = a) }
        waitText("Task B")
        dragDown("Task A")
        // A drag of under one row swaps the two roots.
        waitFor { tasks().filter { it.parentId == null }.map { it.title } == listOf("Task B", "Task A") }
        rule.onNodeWithText("Task A").performClick()
        waitText("a1")
        dragDown("a1")
        // One row's drag moves one slot, not to the end.
        waitFor { tasks().filter { it.parentId != null }.map { it.title } == listOf("a2", "a1", "a3") }
    }

    @Test
    fun delete_afterConfirming_removesTheSubtasksToo() {
        val root = add("Doomed")
        add("Doomed child", parent = root)
        waitText("Doomed")
        rootMenu(0, "Удалить")
        waitText("Удалить задачу?")
        // The dialog is up but nothing is removed yet; the two tasks are the root and its child.
        assertEquals(2, tasks().size)
        confirmButton().performClick()
        // Empty means the child went along with its root.
        waitFor { tasks().isEmpty() }
    }

    @Test
    fun delete_withConfirmationOff_runsAtOnce() {
        // Set before seeding so the menu's delete skips the dialog.
        write { setConfirmTaskDeletion(false) }
        add("Gone")
        waitText("Gone")
        rootMenu(0, "Удалить")
        waitFor { tasks().isEmpty() }
        rule.onNodeWithText("Удалить задачу?").assertDoesNotExist()
    }

    @Test
    fun taskAll_listsEveryTaskByDate_doneLastInItsDay() {
        add("Later", today.plusDays(3))
        val done = add("Earlier done", today.minusDays(2))
        write { setTaskDone(done.id, true) }
        // Added after the done task yet expected above it, so order is not insertion order.
        add("Earlier open", today.minusDays(2))
        rule.onNodeWithContentDescription("Task All").performClick()
        waitText("Later")
        val tops = listOf("Earlier open", "Earlier done", "Later").map {
            rule.onNodeWithText(it).fetchSemanticsNode().boundsInRoot.top
        }
        // Ascending tops mean the screen order equals the listed order.
        assertEquals(tops.sorted(), tops)
        rule.onAllNodesWithText(today.minusDays(2).format(ruShortDate)).fetchSemanticsNodes().let {
            // One date label per row of that day, two rows in all.
            assertEquals(2, it.size)
        }
    }

    @Test
    fun pomodoro_fromTask_opensPomodoroTabOnIt() {
        add("Focus root")
        waitText("Focus root")
        rootMenu(0, "Начать фокус")
        // The Pomodoro tab is selected once the focus action has switched tabs.
        waitFor { rule.onAllNodes(hasContentDescription("Pomodoro") and isSelected()).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Focus root").assertExists()
    }

    @Test
    fun pomodoro_fromSubtask_opensPomodoroTabOnIt() {
        val root = add("Parent")
        add("Focus sub", parent = root)
        waitText("Parent")
        rule.onNodeWithText("Parent").performClick()
        rule.onNodeWithContentDescription("Subtask menu").performClick()
        rule.onNodeWithText("Start Pomodoro").performClick()
        waitFor { rule.onAllNodes(hasContentDescription("Pomodoro") and isSelected()).fetchSemanticsNodes().isNotEmpty() }
        // The stored active task is the subtask's root, not the subtask.
        assertEquals(root.id, runBlocking { repo.activeTaskId.first() })
        rule.onNodeWithText("Focus sub").assertExists()
        // The Pomodoro tab shows the subtask's title only, never the parent's.
        assertTrue(rule.onAllNodesWithText("Parent").fetchSemanticsNodes().isEmpty())
    }
}
