/*
 * Names the three phases a pomodoro timer can be in.
 */
package com.example.oneplanne.ui.screens.pomodoro

enum class PomodoroPhase {
    Focus,
    ShortBreak,
    LongBreak
}
