/*
 * Tears down location tracking when a Compose DisposableEffect leaves composition. It unregisters
 * the listener from the system LocationManager, then detaches the osmdroid map held in the shared
 * state.
 */
package com.cyrolix.openloc.ui.screens.location

import android.content.Context
import android.location.LocationManager

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

import org.osmdroid.views.MapView

class LocationDisposable(
    private val context: Context,
    private val listener: RealLocationListener,
    private val mapViewRef: MutableState<MapView?>
) : DisposableEffectResult {
    override fun dispose() {
        (context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager)?.let { locationManager ->
            try {
                // Any failure here is swallowed, so the map detach below still runs.
                locationManager.removeUpdates(listener)
            } catch (throwable: Throwable) {
            }
        }
        mapViewRef.value?.onDetach()
    }
}
