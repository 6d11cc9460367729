/*
 * Hides the language sheet, clears its visibility flag, then applies the chosen language to the
 * hosting activity and recreates it.
 */
package com.cyrolix.openloc.ui.screens.settings

import android.app.Activity
import android.content.Context
import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState
import com.cyrolix.openloc.data.preference.AppLanguage
import com.cyrolix.openloc.updateActivityLocale

internal suspend fun closeLanguageSheet(
    languageSheetState: SheetState,
    context: Context,
    language: AppLanguage,
    showLanguageSheet: MutableState<Boolean>,
) {
    // hide() suspends until the sheet finishes hiding, so the flag is cleared only after that.
    languageSheetState.hide()
    showLanguageSheet.value = false
    // Apply the new locale and restart the activity so it takes effect
    (context as? Activity)?.let {
        updateActivityLocale(it, language)
        it.recreate()
    }
}
