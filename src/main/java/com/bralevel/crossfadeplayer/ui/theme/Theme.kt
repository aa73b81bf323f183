/*
 * Builds a Material 3 color scheme from a ThemeMode and accent color and wraps the content in
 * MaterialTheme. The mode picks dark or light directly, from the system setting, or from the hour
 * of day.
 */
package com.bralevel.crossfadeplayer.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import com.bralevel.crossfadeplayer.data.DEFAULT_ACCENT_COLOR
import com.bralevel.crossfadeplayer.data.ThemeMode
import java.util.Calendar

private val DEFAULT_ACCENT = Color(DEFAULT_ACCENT_COLOR)

private fun isNightHour(): Boolean {
    val h = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
    // Night runs from 18:00 through 05:59, so hour 17 gives light and hour 18 gives dark.
    return h < 6 || h >= 18
}

@Composable
fun CrossfadePlayerTheme(
    themeMode: ThemeMode = ThemeMode.SYSTEM,
    accentColor: Color = DEFAULT_ACCENT,
    content: @Composable () -> Unit
) {
    val useDarkTheme = when (themeMode) {
        ThemeMode.LIGHT -> false
        ThemeMode.DARK, ThemeMode.BLACK_AMOLED -> true
        ThemeMode.SYSTEM -> isSystemInDarkTheme()
        // remember keeps the first hour check while this call stays in composition, so passing
        // 18:00 does not switch the theme by itself.
        ThemeMode.AUTO_TIME -> remember { isNightHour() }
    }
    val colorScheme = if (useDarkTheme) {
        val base = darkColorScheme(primary = accentColor)
        // Only BLACK_AMOLED replaces background and surface with pure black.
        if (themeMode == ThemeMode.BLACK_AMOLED)
            base.copy(background = Color.Black, surface = Color.Black)
        else base
    } else {
        lightColorScheme(primary = accentColor)
    }
    MaterialTheme(colorScheme = colorScheme, content = content)
}
