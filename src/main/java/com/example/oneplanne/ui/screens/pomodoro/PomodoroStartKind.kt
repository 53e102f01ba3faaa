package com.example.oneplanne.ui.screens.pomodoro

/**
 * Private at top level, so only code in this file can name these values.
 */
private enum class PomodoroStartKind {
    Manual,
    Resume,
    AutoChain
}
