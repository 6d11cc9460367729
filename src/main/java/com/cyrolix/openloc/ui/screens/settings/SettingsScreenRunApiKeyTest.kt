/*
 * Tests an API key for a search provider and reports the outcome through Compose state.
 */
package com.cyrolix.openloc.ui.screens.settings

import androidx.compose.runtime.MutableState
import com.cyrolix.openloc.core.util.LocationResolver
import com.cyrolix.openloc.data.preference.SearchProvider

internal suspend fun runApiKeyTest(
    currentProvider: SearchProvider,
    tempKey: MutableState<String>,
    isTesting: MutableState<Boolean>,
    testStatus: MutableState<String?>,
) {
    val (success, errorMsg) = LocationResolver.testApiKey(currentProvider, tempKey.value)
    // Cleared only after the test call returns.
    isTesting.value = false
    // A null error message yields a bare "FAILED: " status.
    testStatus.value = if (success) "SUCCESS" else "FAILED: ${errorMsg.orEmpty()}"
}
