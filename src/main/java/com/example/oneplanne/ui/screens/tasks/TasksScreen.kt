package com.example.oneplanne.ui.screens.tasks

import android.content.res.Configuration
import android.os.LocaleList
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Locale

internal val ruDateHeader =
    DateTimeFormatter.ofPattern("dd.MM.yyyy 'г.'", java.util.Locale("ru", "RU"))

internal val ruShortDate = DateTimeFormatter.ofPattern("dd.MM.yyyy", java.util.Locale("ru", "RU"))

/**
 * Неделя в сетке даты всегда с понедельника — принудительно de-DE.
 */
@Composable
private fun DatePickerWeekStartsMonday(content: @Composable () -> Unit) {
    val context = LocalContext.current
    // Copy first so the context's own configuration is left unchanged.
    val config = Configuration(context.resources.configuration)
    // The German locale starts weeks on Monday.
    config.setLocales(LocaleList(Locale.forLanguageTag("de-DE")))
    CompositionLocalProvider(LocalConfiguration provides config) {
        content()
    }
}

/**
 * UTC is used both here and in the reverse conversion, so the device time zone never shifts the
 * day. The day after the epoch becomes 86400000.
 */
private fun localDateToPickerMillis(date: LocalDate): Long =
    date.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()

internal fun pickerMillisToLocalDate(millis: Long): LocalDate =
    Instant.ofEpochMilli(millis).atZone(ZoneOffset.UTC).toLocalDate()
