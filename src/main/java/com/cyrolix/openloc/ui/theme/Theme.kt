/*
 * Picks dark or light from the saved theme mode, where SYSTEM follows the device, and builds a
 * Material 3 scheme that sets only primary, from the saved theme colour, and onPrimary, always
 * white, leaving every other role at its default.
 */
package com.cyrolix.openloc.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.cyrolix.openloc.data.preference.AppPreferences
import com.cyrolix.openloc.data.preference.ThemeMode

/** Material 3 theme whose mode and primary colour follow AppPreferences. */
@Composable
fun OpenLocTheme(content: @Composable () -> Unit) {
    val dark = when (AppPreferences.themeMode) {
        ThemeMode.SYSTEM -> isSystemInDarkTheme()
        ThemeMode.LIGHT -> false
        ThemeMode.DARK -> true
    }
    val primary = AppPreferences.themeColor
    val colorScheme = if (dark) {
        darkColorScheme(primary = primary, onPrimary = Color.White)
    } else {
        lightColorScheme(primary = primary, onPrimary = Color.White)
    }
    MaterialTheme(colorScheme = colorScheme, content = content)
}
