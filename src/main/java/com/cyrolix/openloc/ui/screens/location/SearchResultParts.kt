/*
 * Builds the pieces of one search result row: two slot lambdas that cut the name to one line and
 * the address to two, and a click action that applies the picked result to the shared map state.
 * The click action is a function object, so it can be stored as a plain () -> Unit while it keeps
 * the result and the caller's states. It closes the search, then moves the point through
 * showWgsPoint, then renames the marker and saves the pick. showWgsPoint converts the WGS-84
 * result before writing the point, the marker and the redraw.
 */
package com.cyrolix.openloc.ui.screens.location

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.style.TextOverflow
import com.cyrolix.openloc.core.util.CoordinateConverter
import com.cyrolix.openloc.core.util.SearchResult
import com.cyrolix.openloc.data.preference.AppPreferences
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker

fun ResultHeadline(result: SearchResult): @Composable () -> Unit = {
    Text(result.name, maxLines = 1, overflow = TextOverflow.Ellipsis)
}

fun ResultSupporting(result: SearchResult): @Composable () -> Unit = {
    Text(result.address, maxLines = 2, overflow = TextOverflow.Ellipsis)
}

/**
 * Picking a result closes the search, moves map, marker and name to it, stores it as the mock
 * location and records it in the search history.
 */
class ResultClickAction(
    private val result: SearchResult,
    private val keyboardController: SoftwareKeyboardController?,
    private val isSearchActive: MutableState<Boolean>,
    private val currentGeoPoint: MutableState<GeoPoint?>,
    private val currentMarker: MutableState<Marker?>,
    private val mapViewRef: MutableState<MapView?>,
    private val locationName: MutableState<String>,
) : () -> Unit {
    /**
     * The marker title is set only when a marker exists, but the name state and the saved location
     * are always updated. The saved coordinates are the unconverted ones from the result, and
     * history keeps the name, so picking it from history searches by that name again.
     */
    override fun invoke() {
        keyboardController?.hide()
        isSearchActive.value = false
        showWgsPoint(result.latitude, result.longitude, currentGeoPoint, currentMarker, mapViewRef)
        currentMarker.value?.title = result.name
        locationName.value = result.name
        AppPreferences.updateMockLocation(result.latitude, result.longitude, result.name, false)
        AppPreferences.addSearchHistory(result.name)
    }
}

/** The map is drawn in GCJ-02, so a WGS-84 point is converted before it is shown. */
internal fun showWgsPoint(
    lat: Double,
    lng: Double,
    currentGeoPoint: MutableState<GeoPoint?>,
    currentMarker: MutableState<Marker?>,
    mapViewRef: MutableState<MapView?>,
) {
    // The converted pair comes back as latitude then longitude, matching GeoPoint's argument
    // order.
    val gcj = CoordinateConverter.wgs84ToGcj02(lat, lng)
    val point = GeoPoint(gcj[0], gcj[1])
    currentGeoPoint.value = point
    // With no marker yet only the point state moves.
    currentMarker.value?.position = point
    // Forces the map to redraw, since moving the marker does not by itself refresh the view.
    mapViewRef.value?.invalidate()
}
