/*
 * Hides the theme mode sheet and clears its visibility flag once hiding finishes.
 */
package com.cyrolix.openloc.ui.screens.settings

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

internal suspend fun closeThemeModeSheet(
    themeModeSheetState: SheetState,
    showThemeModeSheet: MutableState<Boolean>,
) {
    themeModeSheetState.hide()
    showThemeModeSheet.value = false
}
