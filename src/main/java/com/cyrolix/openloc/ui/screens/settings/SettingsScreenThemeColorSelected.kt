/*
 * A function object that saves a picked theme color to the app preferences.
 */
package com.cyrolix.openloc.ui.screens.settings

import androidx.compose.ui.graphics.Color
import com.cyrolix.openloc.data.preference.AppPreferences

internal object SettingsScreenThemeColorSelected : (Color) -> Unit {
    override fun invoke(color: Color) {
        AppPreferences.updateThemeColor(color)
    }
}
