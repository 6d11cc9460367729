/*
 * Shows the saved favourites as a searchable, reorderable list and lets the user apply one, delete
 * one after confirming, or add a new one through a dialog. The favourites are read straight from
 * AppPreferences on every composition. The search box filters that list by name or address, and
 * the filtered list is what the LazyColumn shows. The drag-and-drop state reads the full list when
 * it runs and writes moves back through AppPreferences.moveFavorite. Two pieces of state, the item
 * waiting for delete confirmation and the add-dialog flag, decide which dialog is drawn over the
 * Scaffold.
 */
package com.cyrolix.openloc.ui.screens.favorites

import android.widget.Toast
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.cyrolix.openloc.R
import com.cyrolix.openloc.core.util.LocationResolver
import com.cyrolix.openloc.data.model.FavoriteItem
import com.cyrolix.openloc.data.preference.AppPreferences
import java.util.Locale
import java.util.UUID

/**
 * The favourites page over the map: search, pick, delete with confirmation, drag to reorder (only
 * while the search is empty), and add the shown position. currentPosition is WGS-84 [lat, lng].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FavoritesScreen(currentPosition: DoubleArray?, onBack: () -> Unit, onSelectFavorite: (FavoriteItem) -> Unit) {
    // Toast needs a Context, and the click lambdas below run outside composition, so the Context
    // is captured here.
    val context = LocalContext.current
    val searchQueryState = remember { mutableStateOf("") }
    val itemToDeleteState = remember { mutableStateOf<FavoriteItem?>(null) }
    val showAdd = remember { mutableStateOf(false) }
    val lazyListState = rememberLazyListState()
    // Remembered once, so the same drag state follows the list across recompositions. The
    // favourites lambda is called each time it is needed, which gives it the current list rather
    // than a copy taken here.
    val dragDropState = remember {
        FavoriteDragDropState(lazyListState, { AppPreferences.favorites }) { from, to -> AppPreferences.moveFavorite(from, to) }
    }
    // stringResource can only be called during composition, so both Toast texts are resolved here
    // for the click handlers to use later.
    val appliedMessage = stringResource(R.string.favorite_applied_success)
    val deletedMessage = stringResource(R.string.favorite_deleted_success)
    // Applies the favourite through the caller's callback first and only then shows the
    // confirmation Toast.
    val onSelect: (FavoriteItem) -> Unit = { item ->
        onSelectFavorite(item)
        Toast.makeText(context, appliedMessage, Toast.LENGTH_SHORT).show()
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.favorites_title)) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.btn_back))
                    }
                },
                actions = {
                    IconButton(onClick = { showAdd.value = true }) {
                        Icon(Icons.Default.Add, contentDescription = stringResource(R.string.favorite_add_title))
                    }
                },
            )
        },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            OutlinedTextField(
                value = searchQueryState.value,
                onValueChange = { searchQueryState.value = it },
                placeholder = { Text(stringResource(R.string.favorite_search_hint)) },
                singleLine = true,
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
            )
            // Trimmed, so a query of only spaces becomes "" and matches every favourite.
            val query = searchQueryState.value.trim()
            // An empty query matches every entry, because contains("") is true. With "park", an
            // item named "Central Park" matches by name, regardless of case.
            val items = AppPreferences.favorites.filter {
                it.name.contains(query, ignoreCase = true) || it.address.contains(query, ignoreCase = true)
            }
            when {
                // Checked before the filtered list, so an empty store shows the empty-list message
                // and not the no-match message.
                AppPreferences.favorites.isEmpty() -> Text(stringResource(R.string.favorite_empty_list), Modifier.padding(24.dp))
                items.isEmpty() -> Text(stringResource(R.string.favorite_search_empty), Modifier.padding(24.dp))
                else -> LazyColumn(Modifier.fillMaxSize(), state = lazyListState) {
                    // The key comes from each item's id, so rows keep their identity when the
                    // filter or the order changes.
                    @Suppress("UNCHECKED_CAST")
                    items(
                        count = items.size,
                        key = ItemKeyFunction({ it.id }, items),
                        contentType = ItemContentTypeFunction(NullContentType, items),
                        itemContent = FavoriteItemsContent(items, dragDropState, onSelect, searchQueryState, itemToDeleteState)
                            as @Composable LazyItemScope.(Int) -> Unit,
                    )
                }
            }
        }
    }

    // Drawn after the Scaffold so that it sits on top. It shows whenever a pending item is set,
    // and cancel, dismiss and confirm all clear that item again.
    itemToDeleteState.value?.let { item ->
        AlertDialog(
            onDismissRequest = { itemToDeleteState.value = null },
            title = { Text(stringResource(R.string.favorite_delete_confirm_title)) },
            text = { Text(stringResource(R.string.favorite_delete_confirm_msg, item.name)) },
            confirmButton = {
                TextButton(onClick = {
                    AppPreferences.removeFavorite(item.id)
                    itemToDeleteState.value = null
                    Toast.makeText(context, deletedMessage, Toast.LENGTH_SHORT).show()
                }) { Text(stringResource(R.string.action_confirm)) }
            },
            dismissButton = {
                TextButton(onClick = { itemToDeleteState.value = null }) { Text(stringResource(R.string.action_cancel)) }
            },
        )
    }
    // Gets the current WGS-84 position for pre-filling. The callback only closes the dialog, and a
    // successful save calls that same callback.
    if (showAdd.value) AddFavoriteDialog(currentPosition) { showAdd.value = false }
}

/**
 * Collects a name and WGS-84 coordinates, looks up an address for valid coordinates, and saves a
 * new favourite when the user confirms.
 */
@Composable
private fun AddFavoriteDialog(position: DoubleArray?, onDismiss: () -> Unit) {
    val context = LocalContext.current
    val name = remember { mutableStateOf("") }
    val latitude = remember { mutableStateOf(position?.let { String.format(Locale.ROOT, "%.6f", it[0]) }.orEmpty()) }
    val longitude = remember { mutableStateOf(position?.let { String.format(Locale.ROOT, "%.6f", it[1]) }.orEmpty()) }
    val address = remember { mutableStateOf<String?>(null) }
    // A value that fails to parse or lies out of range becomes null. For example, "91" or "abc"
    // both give null.
    val lat = latitude.value.trim().toDoubleOrNull()?.takeIf { it in -90.0..90.0 }
    val lng = longitude.value.trim().toDoubleOrNull()?.takeIf { it in -180.0..180.0 }
    // Keyed on the parsed values, so any edit that changes either one cancels the running lookup
    // and starts a new one.
    LaunchedEffect(lat, lng) {
        // Cleared first, so the placeholder text shows during the lookup. If either coordinate is
        // invalid, it stays null.
        address.value = null
        if (lat != null && lng != null) address.value = LocationResolver.resolveLocationName(context, lat, lng)
    }
    val invalidName = stringResource(R.string.favorite_invalid_name)
    val invalidCoords = stringResource(R.string.favorite_invalid_coords)
    val added = stringResource(R.string.favorite_added_success)
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.favorite_add_title)) },
        text = {
            Column {
                Field(name, R.string.favorite_name_label, R.string.favorite_name_hint)
                Field(latitude, R.string.favorite_latitude_label, null, KeyboardType.Decimal)
                Field(longitude, R.string.favorite_longitude_label, null, KeyboardType.Decimal)
                Text(stringResource(R.string.favorite_address_label), style = MaterialTheme.typography.labelMedium, modifier = Modifier.padding(top = 8.dp))
                // Falls back to the placeholder string while no address is available.
                Text(address.value ?: stringResource(R.string.favorite_address_deriving), style = MaterialTheme.typography.bodyMedium)
            }
        },
        confirmButton = {
            TextButton(onClick = {
                when {
                    // The name is checked before the coordinates, so a blank name with bad
                    // coordinates only reports the name.
                    name.value.isBlank() -> Toast.makeText(context, invalidName, Toast.LENGTH_SHORT).show()
                    lat == null || lng == null -> Toast.makeText(context, invalidCoords, Toast.LENGTH_SHORT).show()
                    else -> {
                        // Each save gets a new random id. The name is stored trimmed. If the
                        // address lookup has not finished yet, the address is saved as an empty
                        // string.
                        AppPreferences.addFavorite(FavoriteItem(UUID.randomUUID().toString(), name.value.trim(), address.value.orEmpty(), lat, lng))
                        Toast.makeText(context, added, Toast.LENGTH_SHORT).show()
                        onDismiss()
                    }
                }
            }) { Text(stringResource(R.string.action_confirm)) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.action_cancel)) } },
    )
}

/**
 * Single-line text field bound to the given state. A null hint leaves out the placeholder slot
 * completely.
 */
@Composable
private fun Field(state: MutableState<String>, labelRes: Int, hintRes: Int?, keyboardType: KeyboardType = KeyboardType.Text) {
    OutlinedTextField(
        value = state.value,
        onValueChange = { state.value = it },
        label = { Text(stringResource(labelRes)) },
        placeholder = hintRes?.let { { Text(stringResource(it)) } },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
    )
}
