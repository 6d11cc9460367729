/*
 * Hides the search provider sheet, then clears its visibility flag.
 */
package com.cyrolix.openloc.ui.screens.settings

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

internal suspend fun closeSearchProviderSheet(
    searchProviderSheetState: SheetState,
    showSearchProviderSheet: MutableState<Boolean>,
) {
    // Suspends until the sheet finishes hiding.
    searchProviderSheetState.hide()
    showSearchProviderSheet.value = false
}
