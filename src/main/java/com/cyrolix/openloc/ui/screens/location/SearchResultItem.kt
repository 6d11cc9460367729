/*
 * Renders one row of a lazy search-results list and wires its click to a cached action. Given an
 * index, it casts the entry at that index to SearchResult and shows it as a ListItem followed by a
 * faint inset divider. It then builds the click handler from the shared search, keyboard, point,
 * marker, map and name states.
 */
package com.cyrolix.openloc.ui.screens.location

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.unit.dp

import com.cyrolix.openloc.core.util.SearchResult

import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker

class SearchResultItem(
    private val items: List<Any?>,
    private val isSearchActive: MutableState<Boolean>,
    private val keyboardController: SoftwareKeyboardController?,
    private val currentGeoPoint: MutableState<GeoPoint?>,
    private val currentMarker: MutableState<Marker?>,
    private val mapViewRef: MutableState<MapView?>,
    private val locationName: MutableState<String>
) {
    @Composable
    operator fun invoke(lazyListScope: LazyItemScope, index: Int) {
        // The entry at this index must be a non-null SearchResult, otherwise the cast throws.
        val result = items[index] as SearchResult
        val containerColor = MaterialTheme.colorScheme.surface
        ListItem(
            headlineContent = ResultHeadline(result),
            modifier = Modifier.clickable(onClick = clickAction(result)),
            supportingContent = ResultSupporting(result),
            leadingContent = LocationParts.searchResultIcon,
            colors = ListItemDefaults.colors(containerColor = containerColor)
        )
        HorizontalDivider(
            modifier = Modifier.padding(horizontal = 16.dp),
            color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.2f)
        )
    }

    @Composable
    private fun clickAction(result: SearchResult): () -> Unit {
        // Keyed on the search flag, keyboard controller and result, so the same handler is reused
        // across recompositions until one of those changes. The point, marker, map and name states
        // are passed in but are not keys.
        return remember(isSearchActive, keyboardController, result) {
            ResultClickAction(result, keyboardController, isSearchActive, currentGeoPoint, currentMarker, mapViewRef, locationName)
        }
    }
}
