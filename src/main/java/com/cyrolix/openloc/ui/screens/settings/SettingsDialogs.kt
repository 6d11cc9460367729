/*
 * Holds the settings dialogs shared by the search page and the settings screen. ApiKeyDialog edits
 * a local copy of the key and writes to AppPreferences only on save or clear; its test runs
 * runApiKeyTest in a coroutine and reports back through two states, one for testing and one for
 * the status. SearchProviderSheet is a use of the generic OptionSheet, which draws a radio list in
 * a bottom sheet and passes the sheet state to the caller's handler, so the caller decides how and
 * when to close it.
 */
package com.cyrolix.openloc.ui.screens.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.cyrolix.openloc.R
import com.cyrolix.openloc.data.preference.AppPreferences
import com.cyrolix.openloc.data.preference.SearchProvider
import com.cyrolix.openloc.ui.screens.location.LocationParts
import kotlinx.coroutines.launch

/** Edits the API key of Amap or Baidu: save, clear, cancel, and a test against the service. */
@Composable
internal fun ApiKeyDialog(provider: SearchProvider, onDismiss: () -> Unit) {
    // Tied to the dialog, so a test still running is cancelled when the dialog leaves composition.
    val scope = rememberCoroutineScope()
    // Seeded once from the saved key; edits stay local until Save, and Cancel or dismissing drops
    // them.
    val tempKey = remember { mutableStateOf(AppPreferences.apiKey(provider)) }
    val isTesting = remember { mutableStateOf(false) }
    // Null shows nothing, "SUCCESS" shows the success text, and any other string is treated as a
    // failure message.
    val testStatus = remember { mutableStateOf<String?>(null) }
    // Every provider other than AMAP gets the second set of title and hint strings.
    val amap = provider == SearchProvider.AMAP
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(if (amap) R.string.settings_amap_key_dialog_title else R.string.settings_baidu_key_dialog_title)) },
        text = {
            Column {
                Text(
                    stringResource(if (amap) R.string.settings_amap_key_hint else R.string.settings_baidu_key_hint),
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.padding(bottom = 8.dp),
                )
                OutlinedTextField(
                    value = tempKey.value,
                    onValueChange = {
                        tempKey.value = it
                        testStatus.value = null
                    },
                    singleLine = true,
                    placeholder = LocationParts.apiKeyPlaceholder,
                    trailingIcon = if (tempKey.value.isEmpty()) null else {
                        { IconButton(onClick = { tempKey.value = "" }, content = LocationParts.clearKeyFieldIcon) }
                    },
                )
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Disabled while a test runs so tests cannot overlap; the state holders
                    // themselves are passed, so the test reads the key as typed and writes its
                    // outcome back.
                    TextButton(
                        enabled = !isTesting.value,
                        onClick = {
                            isTesting.value = true
                            testStatus.value = null
                            scope.launch { runApiKeyTest(provider, tempKey, isTesting, testStatus) }
                        },
                        content = LocationParts.testKeyButtonLabel,
                    )
                    val status = testStatus.value
                    // The testing text wins over any status, so an old result is hidden while a
                    // new test runs.
                    when {
                        isTesting.value -> Text(stringResource(R.string.settings_api_key_testing))
                        status == "SUCCESS" -> Text(stringResource(R.string.settings_api_key_test_success), color = MaterialTheme.colorScheme.primary)
                        // The "FAILED: " prefix is stripped for display, so "FAILED: timeout"
                        // shows "timeout"; a message without it is shown unchanged.
                        status != null -> Text(
                            stringResource(R.string.settings_api_key_test_failed, status.removePrefix("FAILED: ")),
                            color = MaterialTheme.colorScheme.error,
                        )
                    }
                }
            }
        },
        confirmButton = {
            TextButton(
                onClick = {
                    AppPreferences.updateApiKey(provider, tempKey.value)
                    onDismiss()
                },
                content = LocationParts.saveKeyButtonLabel,
            )
        },
        dismissButton = {
            Row {
                // Saves an empty key whatever the field holds, then closes.
                TextButton(
                    onClick = {
                        AppPreferences.updateApiKey(provider, "")
                        onDismiss()
                    },
                    content = LocationParts.clearKeyButtonLabel,
                )
                TextButton(onClick = onDismiss, content = LocationParts.cancelButtonLabel)
            }
        },
    )
}

/** Picks the search provider, each with its free or requires-key badge. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun SearchProviderSheet(show: MutableState<Boolean>) {
    // Scope for closing the sheet after a pick.
    val scope = rememberCoroutineScope()
    OptionSheet(
        titleRes = R.string.settings_search_provider_sheet_title,
        options = SearchProvider.entries,
        selected = AppPreferences.searchProvider,
        show = show,
        label = { stringResource(it.labelRes) },
        badge = {
            stringResource(if (it.requiresKey) R.string.search_provider_badge_requires_key else R.string.search_provider_badge_free)
        },
    ) { sheetState, provider ->
        AppPreferences.updateSearchProvider(provider)
        // The provider is saved at once, before the sheet has closed.
        scope.launch { closeSearchProviderSheet(sheetState, show) }
    }
}

/**
 * Label and badge are composable so they can call stringResource; a null badge means no supporting
 * line. Rows are compared to selected with equals to set the radio, and a pick does not close the
 * sheet: onSelect gets the sheet state for that, while a dismiss only clears show.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun <T> OptionSheet(
    titleRes: Int,
    options: List<T>,
    selected: T,
    show: MutableState<Boolean>,
    label: @Composable (T) -> String,
    badge: @Composable (T) -> String? = { null },
    onSelect: (SheetState, T) -> Unit,
) {
    val sheetState = rememberModalBottomSheetState()
    ModalBottomSheet(onDismissRequest = { show.value = false }, sheetState = sheetState) {
        Text(
            stringResource(titleRes),
            style = MaterialTheme.typography.titleMedium,
            modifier = Modifier.padding(horizontal = 24.dp, vertical = 8.dp),
        )
        options.forEach { option ->
            ListItem(
                headlineContent = { Text(label(option)) },
                supportingContent = badge(option)?.let { { Text(it) } },
                leadingContent = { RadioButton(selected = option == selected, onClick = null) },
                modifier = Modifier.clickable { onSelect(sheetState, option) },
            )
        }
    }
}
