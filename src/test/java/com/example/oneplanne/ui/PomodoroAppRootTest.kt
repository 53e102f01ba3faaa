package com.example.oneplanne.ui

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.oneplanne.MainActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class PomodoroAppRootTest {

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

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
}
