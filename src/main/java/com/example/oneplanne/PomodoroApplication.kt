/*
 * One Application instance owns the preferences repository and a view model factory with one
 * initializer per screen. Every initializer receives that same repository, so all screens read and
 * write one shared preference store. Screens reach the factory by casting applicationContext to
 * this class.
 */
package com.example.oneplanne

import android.app.Application
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.example.oneplanne.data.UserPreferencesRepository
import com.example.oneplanne.ui.screens.pomodoro.PomodoroViewModel
import com.example.oneplanne.ui.screens.settings.SettingsViewModel
import com.example.oneplanne.ui.screens.stats.StatsViewModel
import com.example.oneplanne.ui.screens.tasks.TasksViewModel

/**
 * Holds the one repository of the app and the factory that builds every screen's view model from it.
 */
class PomodoroApplication : Application() {

    /**
     * by lazy delays building the repository until a factory initializer or another caller first
     * reads it.
     */
    val preferencesRepository: UserPreferencesRepository by lazy { UserPreferencesRepository(this) }

    val viewModelFactory: ViewModelProvider.Factory = viewModelFactory {
        initializer { PomodoroViewModel(preferencesRepository) }
        initializer { StatsViewModel(preferencesRepository) }
        initializer { TasksViewModel(preferencesRepository) }
        initializer { SettingsViewModel(preferencesRepository) }
    }
}
