/*
 * Reads theme mode, accent color and font scale from the application's preferences repository as
 * lifecycle-aware state. It then decides between light and dark colors and wraps the app root in a
 * MaterialTheme built from these values, so any stored change recomposes the whole tree.
 */
package com.example.oneplanne.ui

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.example.oneplanne.PomodoroApplication
import com.example.oneplanne.data.AccentColor
import com.example.oneplanne.data.ThemeMode
import com.example.oneplanne.data.UserPreferencesRepository.Companion.DEFAULT_FONT_SCALE
import com.example.oneplanne.ui.theme.colorSchemeFor
import com.example.oneplanne.ui.theme.scaledTypography

@Composable
fun App() {
    // The application context is expected to be a PomodoroApplication; any other application class
    // makes this cast throw.
    val application = LocalContext.current.applicationContext as PomodoroApplication
    // Until each flow emits, these initial values apply, so the first frame follows the system
    // theme with the blue accent and the default font scale.
    val themeMode by application.preferencesRepository.themeMode.collectAsStateWithLifecycle(initialValue = ThemeMode.SYSTEM)
    val accentColor by application.preferencesRepository.accentColor.collectAsStateWithLifecycle(initialValue = AccentColor.BLUE)
    val fontScale by application.preferencesRepository.fontScale.collectAsStateWithLifecycle(initialValue = DEFAULT_FONT_SCALE)
    val systemDarkTheme = isSystemInDarkTheme()

    // SYSTEM defers to the device, so SYSTEM on a device in dark mode gives true.
    val isDarkTheme = when (themeMode) {
        ThemeMode.LIGHT -> false
        ThemeMode.DARK -> true
        ThemeMode.SYSTEM -> systemDarkTheme
    }

    // Typography starts from the Material defaults and is scaled by the stored font scale.
    MaterialTheme(
        colorScheme = colorSchemeFor(accentColor, isDarkTheme),
        typography = scaledTypography(Typography(), fontScale)
    ) {
        PomodoroAppRoot()
    }
}
