/*
 * Fills today's ISO local date into stored task objects whose planDate is missing or blank. It
 * works on raw JSON, so other fields carry over unchanged.
 */
package com.example.oneplanne.data

import androidx.datastore.preferences.core.MutablePreferences
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import org.json.JSONArray
import org.json.JSONObject

/** Проставляем сегодняшний planDate сохранённым задачам, у которых его нет или он пустой. */
internal fun ensureLegacyTasksHavePlanDateInPreferences(prefs: MutablePreferences) {
    val arr = JSONArray(prefs[UserPreferencesRepository.KEY_TASKS] ?: "[]")
    var dirty = false
    val fallback = LocalDate.now().format(DateTimeFormatter.ISO_LOCAL_DATE)
    val out = JSONArray()
    for (i in 0 until arr.length()) {
        // Copying through the string form builds out from fresh objects, so the parsed input array
        // is never modified.
        val o = JSONObject(arr.getJSONObject(i).toString())
        if (!o.has("planDate")) {
            o.put("planDate", fallback)
            dirty = true
        } else {
            val s = o.optString("planDate", "")
            // A present but blank value, such as an empty string, gets the same fallback as a
            // missing key.
            if (s.isBlank()) {
                o.put("planDate", fallback)
                dirty = true
            }
        }
        out.put(o)
    }
    // The list is written only when something changed, so a complete list leaves preferences as
    // they are.
    if (dirty) {
        prefs[UserPreferencesRepository.KEY_TASKS] = out.toString()
    }
}
