/*
 * Adds one entry with a millisecond timestamp, type and message to the JSON array under
 * KEY_APP_LOGS, keeping only the newest MAX_APP_LOG_ENTRIES entries.
 */
package com.example.oneplanne.data

import androidx.datastore.preferences.core.MutablePreferences
import com.example.oneplanne.data.UserPreferencesRepository.Companion.MAX_APP_LOG_ENTRIES
import org.json.JSONArray
import org.json.JSONObject

internal fun appendAppLogToPreferences(
    prefs: MutablePreferences,
    type: String,
    message: String,
) {
    // If the stored log does not parse, it is discarded and the log restarts empty instead of
    // failing the write.
    var arr = try {
        JSONArray(prefs[UserPreferencesRepository.KEY_APP_LOGS] ?: "[]")
    } catch (_: Exception) {
        JSONArray()
    }
    val obj = JSONObject()
    obj.put("t", System.currentTimeMillis())
    obj.put("type", type)
    obj.put("msg", message)
    arr.put(obj)
    if (arr.length() > MAX_APP_LOG_ENTRIES) {
        // This keeps the tail: with a limit of 3 and 4 entries, from is 1 and indices 1 to 3
        // survive.
        val from = arr.length() - MAX_APP_LOG_ENTRIES
        val trimmed = JSONArray()
        for (i in from until arr.length()) trimmed.put(arr.getJSONObject(i))
        arr = trimmed
    }
    prefs[UserPreferencesRepository.KEY_APP_LOGS] = arr.toString()
}
