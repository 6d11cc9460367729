/*
 * Receives real device fixes and mirrors them onto the map while mocking is off. Each accepted fix
 * is converted from WGS-84 to GCJ-02, stored as the current point, applied to the marker and
 * redrawn, and its name is then resolved in a coroutine. Fixes are dropped while the service flag
 * is set. They are also dropped when they lie within 0.00001 degrees of the stored mock
 * coordinates on both axes.
 */
package com.cyrolix.openloc.ui.screens.location

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.os.Bundle

import androidx.compose.runtime.MutableState

import com.cyrolix.openloc.core.util.CoordinateConverter
import com.cyrolix.openloc.core.util.TraceLogger
import com.cyrolix.openloc.data.preference.AppPreferences

import kotlin.math.abs

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker

class RealLocationListener(
    private val coroutineScope: CoroutineScope,
    private val currentGeoPoint: MutableState<GeoPoint?>,
    private val currentMarker: MutableState<Marker?>,
    private val mapViewRef: MutableState<MapView?>,
    private val context: Context,
    private val locationName: MutableState<String>
) : LocationListener {
    override fun onLocationChanged(loc: Location) {
        TraceLogger.i(
            "AppUI-Listener",
            "realLocationListener received: ${TraceLogger.formatLocation(loc)}, isServiceEnabled=${AppPreferences.isServiceEnabled}"
        )
        // While the service flag is true, the fix is only logged, and the point, marker and name
        // stay untouched.
        if (AppPreferences.isServiceEnabled) return
        // Ignore fixes that coincide with the stored mock position
        if (abs(loc.latitude - AppPreferences.mockLatitude) < 0.00001 &&
            abs(loc.longitude - AppPreferences.mockLongitude) < 0.00001
        ) {
            TraceLogger.w(
                "AppUI-Listener",
                "Ignored suspicious mock match coordinate: ${loc.latitude}, ${loc.longitude}"
            )
            return
        }
        // Only the displayed point is converted; the name lookup below is passed the original
        // WGS-84 location.
        val gcj = CoordinateConverter.wgs84ToGcj02(loc.latitude, loc.longitude)
        val newPoint = GeoPoint(gcj[0], gcj[1])
        currentGeoPoint.value = newPoint
        currentMarker.value?.position = newPoint
        mapViewRef.value?.invalidate()
        // Name resolution is a suspend call, so it is launched in the given scope rather than run
        // inside this callback.
        coroutineScope.launch {
            updateLocationName(context, loc, locationName, currentMarker)
        }
    }

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) = Unit

    override fun onProviderEnabled(provider: String) {
        TraceLogger.d("AppUI-Listener", "Provider enabled: $provider")
    }

    override fun onProviderDisabled(provider: String) {
        TraceLogger.w("AppUI-Listener", "Provider disabled: $provider")
    }
}
