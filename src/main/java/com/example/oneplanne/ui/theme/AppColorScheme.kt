/*
 * Builds a Material 3 ColorScheme from an accent color and a light/dark flag. tokens picks four
 * primary-role colors for that accent and mode. colorSchemeFor then starts from the library's
 * default light or dark scheme and overwrites the primary, secondary and tertiary roles with those
 * four colors. Nothing is cached or shared, so each call builds a new scheme from its two
 * arguments.
 */
package com.example.oneplanne.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.ui.graphics.Color

import com.example.oneplanne.data.AccentColor

// Набор primary-токенов одного акцента: primary, onPrimary, primaryContainer,
// onPrimaryContainer. Для каждого акцента есть светлая и тёмная вариация.
private data class AccentTokens(
    val primary: Color,
    val onPrimary: Color,
    val primaryContainer: Color,
    val onPrimaryContainer: Color
)

/**
 * Picks by accent first and then by the dark flag. The when has no else branch, so adding a value
 * to AccentColor stops compilation until a branch is added here. In every branch, the light
 * primary equals the dark primaryContainer, and the light onPrimaryContainer equals the dark
 * onPrimary. Only the light variants use Color.White for onPrimary.
 */
private fun tokens(accent: AccentColor, dark: Boolean): AccentTokens = when (accent) {
    /**
     * The dark variant comes first and the light one is in the else branch. Every accent below
     * follows the same layout.
     */
    AccentColor.BLUE -> if (dark) AccentTokens(
        primary = Color(0xFF90CAF9),
        onPrimary = Color(0xFF0D47A1),
        primaryContainer = Color(0xFF1565C0),
        onPrimaryContainer = Color(0xFFE3F2FD)
    ) else AccentTokens(
        primary = Color(0xFF1565C0),
        onPrimary = Color.White,
        primaryContainer = Color(0xFFBBDEFB),
        onPrimaryContainer = Color(0xFF0D47A1)
    )
    AccentColor.GREEN -> if (dark) AccentTokens(
        primary = Color(0xFF81C784),
        onPrimary = Color(0xFF1B5E20),
        primaryContainer = Color(0xFF2E7D32),
        onPrimaryContainer = Color(0xFFE8F5E9)
    ) else AccentTokens(
        primary = Color(0xFF2E7D32),
        onPrimary = Color.White,
        primaryContainer = Color(0xFFC8E6C9),
        onPrimaryContainer = Color(0xFF1B5E20)
    )
    AccentColor.PURPLE -> if (dark) AccentTokens(
        primary = Color(0xFFCE93D8),
        onPrimary = Color(0xFF4A148C),
        primaryContainer = Color(0xFF6A1B9A),
        onPrimaryContainer = Color(0xFFF3E5F5)
    ) else AccentTokens(
        primary = Color(0xFF6A1B9A),
        onPrimary = Color.White,
        primaryContainer = Color(0xFFE1BEE7),
        onPrimaryContainer = Color(0xFF4A148C)
    )
    AccentColor.ORANGE -> if (dark) AccentTokens(
        primary = Color(0xFFFFB74D),
        onPrimary = Color(0xFFE65100),
        primaryContainer = Color(0xFFEF6C00),
        onPrimaryContainer = Color(0xFFFFF3E0)
    ) else AccentTokens(
        primary = Color(0xFFEF6C00),
        onPrimary = Color.White,
        primaryContainer = Color(0xFFFFE0B2),
        onPrimaryContainer = Color(0xFFE65100)
    )
    AccentColor.RED -> if (dark) AccentTokens(
        primary = Color(0xFFEF9A9A),
        onPrimary = Color(0xFFB71C1C),
        primaryContainer = Color(0xFFC62828),
        onPrimaryContainer = Color(0xFFFFEBEE)
    ) else AccentTokens(
        primary = Color(0xFFC62828),
        onPrimary = Color.White,
        primaryContainer = Color(0xFFFFCDD2),
        onPrimaryContainer = Color(0xFFB71C1C)
    )
}

// Цветовая схема на основе стандартной светлой/тёмной схемы Material 3: роли primary-,
// secondary- и tertiary-семейства берутся из токенов акцента, остальные роли — по умолчанию.
fun colorSchemeFor(accent: AccentColor, dark: Boolean): ColorScheme {
    // Tokens are resolved once and reused for all three role families, so primary, secondary and
    // tertiary always get identical colors.
    val t = tokens(accent, dark)
    // copy keeps every role not named here, such as background, surface and error, at the library
    // default for the chosen mode. Because the same dark flag selects both the base scheme and the
    // tokens, the two can never come from different modes.
    return (if (dark) darkColorScheme() else lightColorScheme()).copy(
        primary = t.primary,
        onPrimary = t.onPrimary,
        primaryContainer = t.primaryContainer,
        onPrimaryContainer = t.onPrimaryContainer,
        // secondary и tertiary повторяют акцент, чтобы вся схема была в одном цвете.
        secondary = t.primary,
        onSecondary = t.onPrimary,
        secondaryContainer = t.primaryContainer,
        onSecondaryContainer = t.onPrimaryContainer,
        tertiary = t.primary,
        onTertiary = t.onPrimary,
        tertiaryContainer = t.primaryContainer,
        onTertiaryContainer = t.onPrimaryContainer
    )
}
