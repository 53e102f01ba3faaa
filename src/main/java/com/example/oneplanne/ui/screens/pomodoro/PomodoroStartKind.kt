package com.example.oneplanne.ui.screens.pomodoro

/**
 * Internal, so the view model of this package can name these values.
 */
internal enum class PomodoroStartKind {
    Manual,
    Resume,
    AutoChain
}
