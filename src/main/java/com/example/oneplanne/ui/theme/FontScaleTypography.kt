/*
 * Scales a Material 3 Typography by one factor. scaledTypography rebuilds all fifteen styles
 * through TextStyle.scaled, which multiplies each style's size, letter spacing and line height via
 * TextUnit.scaleUnit.
 */
package com.example.oneplanne.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.TextUnitType
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp

// Масштабируем все 15 стилей M3 typography: размер, интерлиньяж и межбуквенный интервал.
// Sp- и Em-значения множим на коэффициент; Unspecified — как есть.
fun scaledTypography(base: Typography, fontScale: Float): Typography = Typography(
    displayLarge = base.displayLarge.scaled(fontScale),
    displayMedium = base.displayMedium.scaled(fontScale),
    displaySmall = base.displaySmall.scaled(fontScale),
    headlineLarge = base.headlineLarge.scaled(fontScale),
    headlineMedium = base.headlineMedium.scaled(fontScale),
    headlineSmall = base.headlineSmall.scaled(fontScale),
    titleLarge = base.titleLarge.scaled(fontScale),
    titleMedium = base.titleMedium.scaled(fontScale),
    titleSmall = base.titleSmall.scaled(fontScale),
    bodyLarge = base.bodyLarge.scaled(fontScale),
    bodyMedium = base.bodyMedium.scaled(fontScale),
    bodySmall = base.bodySmall.scaled(fontScale),
    labelLarge = base.labelLarge.scaled(fontScale),
    labelMedium = base.labelMedium.scaled(fontScale),
    labelSmall = base.labelSmall.scaled(fontScale)
)

/**
 * Only these three fields change, and copy keeps weight, family and every other property. Example:
 * fontSize 16.sp and lineHeight 24.sp at scale 1.25 become 20.sp and 30.sp.
 */
private fun TextStyle.scaled(fontScale: Float) = copy(
    fontSize = fontSize.scaleUnit(fontScale),
    letterSpacing = letterSpacing.scaleUnit(fontScale),
    lineHeight = lineHeight.scaleUnit(fontScale)
)

/**
 * The unit type is preserved, so Sp stays Sp and Em stays Em. A scale of 1f returns equal values.
 */
private fun TextUnit.scaleUnit(scale: Float): TextUnit = when (type) {
    TextUnitType.Sp -> (value * scale).sp
    // Other types, such as TextUnit.Unspecified, are returned unchanged, so unset values stay
    // unset and keep their normal fallback.
    TextUnitType.Em -> (value * scale).em
    else -> this
}
