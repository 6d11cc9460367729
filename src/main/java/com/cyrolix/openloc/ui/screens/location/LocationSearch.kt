/*
 * Renders the full-screen place search: the text field drives a delayed search through
 * LocationResolver, and the single response state decides what fills the area under the field.
 * That area shows the saved history when the query is blank, a progress bar while waiting, a
 * problem panel with key or provider actions on errors, or else the result list. The map, marker,
 * name and open-flag states come from the caller and are only handed on to the result rows. The
 * key dialog and provider sheet are drawn after the page so they sit above it, each while its own
 * remembered flag is true.
 */
package com.cyrolix.openloc.ui.screens.location

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.cyrolix.openloc.R
import com.cyrolix.openloc.core.util.LocationResolver
import com.cyrolix.openloc.core.util.SearchResponse
import com.cyrolix.openloc.data.preference.AppPreferences
import com.cyrolix.openloc.ui.screens.settings.ApiKeyDialog
import com.cyrolix.openloc.ui.screens.settings.SearchProviderSheet
import kotlinx.coroutines.delay
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker

/**
 * The search page over the map: typing searches with the selected provider after a short pause;
 * an empty query shows the history. A picked result closes the page (ResultClickAction).
 */
@Composable
internal fun LocationSearchPage(
    isSearchActive: MutableState<Boolean>,
    currentGeoPoint: MutableState<GeoPoint?>,
    currentMarker: MutableState<Marker?>,
    mapViewRef: MutableState<MapView?>,
    locationName: MutableState<String>,
) {
    // Needed by LocationResolver.searchPlaces inside the effect below.
    val context = LocalContext.current
    // Handed to the result rows so picking a result can hide the keyboard; it may be null.
    val keyboardController = LocalSoftwareKeyboardController.current
    val query = remember { mutableStateOf("") }
    // Null means either nothing has been searched yet or a search is still pending; the
    // blank-query check below tells the two apart.
    val response = remember { mutableStateOf<SearchResponse?>(null) }
    val showKeyDialog = remember { mutableStateOf(false) }
    val showProviderSheet = remember { mutableStateOf(false) }
    // Provider and key are read on every composition and are also keys of the effect, so saving a
    // key or switching provider reruns the current query.
    val provider = AppPreferences.searchProvider
    val providerName = stringResource(provider.labelRes)
    val apiKey = AppPreferences.apiKey(provider)
    // Any key change cancels the running block, including its delay, which makes this a debounce:
    // typing "par" quickly cancels the runs for "p" and "pa", and only "par" is searched, 400 ms
    // after the last keystroke.
    LaunchedEffect(query.value, provider, apiKey) {
        // Cleared first so results of the previous query never show under the new text; the
        // progress bar shows instead.
        response.value = null
        // A blank query leaves the response null; the history is shown because the when below
        // checks for a blank query before it checks for null.
        if (query.value.isBlank()) return@LaunchedEffect
        delay(400)
        response.value = LocationResolver.searchPlaces(context, query.value)
    }
    // Shared by both key-problem panels and the missing-key banner.
    val openKeyDialog = { showKeyDialog.value = true }
    val switchProvider = { showProviderSheet.value = true }

    Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.surface) {
        // Keeps the field below the status bar, since the surface fills the whole screen.
        Column(Modifier.statusBarsPadding()) {
            // The back icon only closes the page; the clear icon exists only while there is text,
            // and clearing brings the history back.
            TextField(
                value = query.value,
                onValueChange = { query.value = it },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                placeholder = LocationParts.searchHint,
                leadingIcon = {
                    IconButton(onClick = { isSearchActive.value = false }, content = LocationParts.searchBackIcon)
                },
                trailingIcon = if (query.value.isEmpty()) null else {
                    { IconButton(onClick = { query.value = "" }, content = LocationParts.searchClearIcon) }
                },
            )
            // Shown above whatever the result area holds, as long as the provider needs a key and
            // none is saved.
            if (provider.requiresKey && apiKey.isBlank()) {
                Surface(
                    onClick = openKeyDialog,
                    color = MaterialTheme.colorScheme.primaryContainer,
                    modifier = Modifier.fillMaxWidth(),
                    content = LocationParts.noApiKeyBanner,
                )
            }
            // Copied to a local so the when branches can smart-cast it and read error without null
            // checks.
            val result = response.value
            // Branch order matters: blank query, then pending, then the exact missing-key error,
            // then invalid-key errors by prefix, then any other error, then an empty list, and
            // only then the results.
            when {
                query.value.isBlank() -> SearchHistory { query.value = it }
                result == null -> LinearProgressIndicator(Modifier.fillMaxWidth())
                result.error == "NO_API_KEY" -> SearchProblem(
                    stringResource(R.string.search_no_api_key_title_dynamic, providerName),
                    stringResource(R.string.search_no_api_key_desc_dynamic),
                ) {
                    Button(onClick = openKeyDialog, content = LocationParts.configureKeyButtonContent)
                    OutlinedButton(onClick = switchProvider, content = LocationParts.switchProviderButtonContent)
                }
                // The text after the first ": " is added on a second line, so "KEY_INVALID:
                // denied" adds "denied"; without ": " the whole error string is appended.
                result.error?.startsWith("KEY_INVALID") == true -> SearchProblem(
                    stringResource(R.string.search_key_invalid_title_dynamic, providerName),
                    stringResource(R.string.search_key_invalid_desc) + "\n" + result.error.substringAfter(": "),
                ) {
                    Button(onClick = openKeyDialog, content = LocationParts.editKeyButtonLabel)
                    OutlinedButton(onClick = switchProvider, content = LocationParts.switchProviderButtonLabel)
                }
                // Any other error shows its raw text and offers no buttons.
                result.error != null -> SearchProblem(stringResource(R.string.search_network_error), result.error) {}
                // An empty description is dropped by SearchProblem, so only the title shows.
                result.results.isEmpty() -> SearchProblem(stringResource(R.string.location_search_no_results), "") {}
                else -> {
                    // Built once per composition from the result list and shared states, then
                    // called for each row with the lazy item scope and the row index.
                    val item = SearchResultItem(
                        result.results, isSearchActive, keyboardController, currentGeoPoint, currentMarker, mapViewRef, locationName,
                    )
                    LazyColumn(Modifier.fillMaxSize()) {
                        items(result.results.size) { index -> item(this, index) }
                    }
                }
            }
        }
    }
    // Placed outside the Surface so the dialog overlays the page; its dismiss callback clears the
    // flag.
    if (showKeyDialog.value) ApiKeyDialog(provider) { showKeyDialog.value = false }
    // The sheet gets the flag itself and clears it when it closes.
    if (showProviderSheet.value) SearchProviderSheet(showProviderSheet)
}

/**
 * Tapping an entry hands its text to onPick, which here sets the query and so starts a search for
 * it; an empty history shows only a hint and returns early, without the header or list.
 */
@Composable
private fun SearchHistory(onPick: (String) -> Unit) {
    val history = AppPreferences.searchHistory
    if (history.isEmpty()) {
        Text(stringResource(R.string.location_search_empty_hint), modifier = Modifier.padding(16.dp))
        return
    }
    Row(Modifier.fillMaxWidth().padding(start = 16.dp, end = 8.dp)) {
        Text(
            stringResource(R.string.location_search_history),
            style = MaterialTheme.typography.titleSmall,
            modifier = Modifier.weight(1f).padding(top = 12.dp),
        )
        // Clears all saved entries at once; each row's remove icon drops only its own entry.
        TextButton(onClick = { AppPreferences.clearSearchHistory() }, content = LocationParts.clearHistoryButtonContent)
    }
    LazyColumn {
        items(history) { entry ->
            ListItem(
                headlineContent = { Text(entry) },
                leadingContent = LocationParts.historyIcon,
                trailingContent = {
                    IconButton(onClick = { AppPreferences.removeSearchHistory(entry) }, content = LocationParts.removeHistoryIcon)
                },
                modifier = Modifier.clickable { onPick(entry) },
            )
        }
    }
}

/**
 * Title always shows, the description only when it is not blank, and actions go in a row beneath;
 * callers pass an empty lambda when there is nothing to offer.
 */
@Composable
private fun SearchProblem(title: String, description: String, actions: @Composable () -> Unit) {
    Column(Modifier.fillMaxWidth().padding(24.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(title, style = MaterialTheme.typography.titleMedium)
        if (description.isNotBlank()) Text(description, style = MaterialTheme.typography.bodyMedium)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) { actions() }
    }
}
