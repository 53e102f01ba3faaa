/*
 * Theme choice, kept in storage by enum name and read back through fromStorage.
 */
package com.example.oneplanne.data

enum class ThemeMode {
    SYSTEM, LIGHT, DARK;

    companion object {
        /** Stored by [name]; null or an unknown name gives [SYSTEM]. */
        fun fromStorage(stored: String?): ThemeMode = entries.find { it.name == stored } ?: SYSTEM
    }
}
