/*
 * Resolves a place name for a fix's latitude and longitude, then writes it into the shared name
 * state and into the current marker's title if a marker exists.
 */
package com.cyrolix.openloc.ui.screens.location

import android.content.Context
import android.location.Location

import androidx.compose.runtime.MutableState

import com.cyrolix.openloc.core.util.LocationResolver

import org.osmdroid.views.overlay.Marker

suspend fun updateLocationName(
    context: Context,
    loc: Location,
    locationName: MutableState<String>,
    currentMarker: MutableState<Marker?>
) {
    val result = LocationResolver.resolveLocationName(context, loc.latitude, loc.longitude)
    locationName.value = result
    currentMarker.value?.setTitle(result)
}
