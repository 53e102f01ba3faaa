package com.example.oneplanne.data

import androidx.datastore.preferences.core.MutablePreferences
import com.example.oneplanne.data.UserPreferencesRepository.Companion.KEY_COMPLETED
import com.example.oneplanne.data.UserPreferencesRepository.Companion.KEY_FOCUS_SEC
import kotlin.ranges.coerceAtLeast

/**
 * Counts one finished pomodoro and adds its length to the stored focus seconds. Both totals start
 * from zero when unset, and a negative length adds nothing.
 */
internal suspend fun recordCompletedPomodoro(prefs: MutablePreferences, sessionSeconds: Int) {
    prefs[KEY_COMPLETED] = (prefs[KEY_COMPLETED] ?: 0) + 1
    prefs[KEY_FOCUS_SEC] = (prefs[KEY_FOCUS_SEC] ?: 0L) + sessionSeconds.coerceAtLeast(0)
}
