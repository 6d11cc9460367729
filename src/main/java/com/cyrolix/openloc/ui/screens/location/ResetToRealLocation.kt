/*
 * Resolves the name of a real WGS-84 position and shows it in the name state and marker title.
 * Only while the service flag is set, it also stores that position and name as the new mock
 * location.
 */
package com.cyrolix.openloc.ui.screens.location

import android.content.Context

import androidx.compose.runtime.MutableState

import com.cyrolix.openloc.core.util.LocationResolver
import com.cyrolix.openloc.core.util.TraceLogger
import com.cyrolix.openloc.data.preference.AppPreferences

import org.osmdroid.views.overlay.Marker

suspend fun resetToRealLocation(
    context: Context,
    realWgsLat: Double,
    realWgsLng: Double,
    locationName: MutableState<String>,
    currentMarker: MutableState<Marker?>
) {
    // The lookup finishes before the preference write, so the stored mock name matches the one
    // displayed.
    val resolvedName = LocationResolver.resolveLocationName(context, realWgsLat, realWgsLng)
    locationName.value = resolvedName
    currentMarker.value?.setTitle(resolvedName)
    if (AppPreferences.isServiceEnabled) {
        TraceLogger.w(
            "AppUI-Reset",
            "Updating mock location to newly acquired real position: ($realWgsLat, $realWgsLng)"
        )
        AppPreferences.updateMockLocation(
            realWgsLat,
            realWgsLng,
            resolvedName,
            true
        )
    }
}
