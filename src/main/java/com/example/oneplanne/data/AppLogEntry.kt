/*
 * One journal entry, shown in settings as formatted time, bracketed type and message.
 */
package com.example.oneplanne.data

data class AppLogEntry(
    val timeMillis: Long,
    val type: String,
    val message: String,
)
