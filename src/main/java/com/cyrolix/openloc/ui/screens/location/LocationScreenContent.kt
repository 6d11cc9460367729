/*
 * Draws the location tab: a map with one marker, a floating search bar, favourites and reset
 * buttons, and a card with the current place name and WGS-84 coordinates. The marker and MapView
 * are created in the AndroidView factory and stored in state so that the helpers can move them.
 * Each position change goes through showWgsPoint and then through currentGeoPoint, which the
 * AndroidView update block uses to re-center the map. At start the screen shows the saved mock
 * point if the service is on, and the last real fix otherwise. Real location updates run only
 * while isAtTop is true, and the search page and favourites list are drawn on top of the map.
 */
package com.cyrolix.openloc.ui.screens.location

import android.Manifest
import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Card
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SmallFloatingActionButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import com.cyrolix.openloc.R
import com.cyrolix.openloc.core.util.CoordinateConverter
import com.cyrolix.openloc.data.preference.AppPreferences
import com.cyrolix.openloc.ui.screens.favorites.FavoritesScreen
import java.util.Locale
import kotlinx.coroutines.launch
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase
import org.osmdroid.util.GeoPoint
import org.osmdroid.util.MapTileIndex
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker

/**
 * The Location tab: the map with its marker, the location card, the reset and favourites buttons,
 * and the search bar. It stays composed once opened; isAtTop says whether it is the visible tab.
 */
@Composable
fun LocationScreen(modifier: Modifier = Modifier, isAtTop: Boolean) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val defaultName = stringResource(R.string.location_default_name)
    val currentGeoPoint = remember { mutableStateOf<GeoPoint?>(null) }
    val currentMarker = remember { mutableStateOf<Marker?>(null) }
    val mapViewRef = remember { mutableStateOf<MapView?>(null) }
    val locationName = remember { mutableStateOf(defaultName) }
    val isSearchActive = remember { mutableStateOf(false) }
    val showFavorites = remember { mutableStateOf(false) }
    val expanded = remember { mutableStateOf(true) }
    // Looked up once and reused for every permission check, update request and last-known query.
    val locationManager = remember { context.getSystemService(Context.LOCATION_SERVICE) as LocationManager }
    // Remembered so that the same listener instance is passed both to requestLocationUpdates and
    // to removeUpdates.
    val listener = remember {
        RealLocationListener(scope, currentGeoPoint, currentMarker, mapViewRef, context, locationName)
    }

    // Runs again whenever the service flag changes. A NaN latitude means no mock point has been
    // saved.
    LaunchedEffect(AppPreferences.isServiceEnabled) {
        if (AppPreferences.isServiceEnabled && !AppPreferences.mockLatitude.isNaN()) {
            showWgsPoint(AppPreferences.mockLatitude, AppPreferences.mockLongitude, currentGeoPoint, currentMarker, mapViewRef)
            // A blank saved name falls back to the default label.
            locationName.value = AppPreferences.mockLocationName.ifBlank { defaultName }
        } else {
            // Without permission or any cached fix, this does nothing and the map stays where it
            // was.
            lastKnownFix(context, locationManager)?.let { fix ->
                showWgsPoint(fix.latitude, fix.longitude, currentGeoPoint, currentMarker, mapViewRef)
                updateLocationName(context, fix, locationName, currentMarker)
            }
        }
    }
    // Real fixes are asked for only while this is the visible tab.
    LaunchedEffect(isAtTop) {
        // The permission is only checked when isAtTop changes, so a permission granted while the
        // tab is visible has no effect until the tab is left and shown again.
        if (isAtTop && hasLocationPermission(context)) {
            requestUpdates(locationManager, listener)
        } else {
            locationManager.removeUpdates(listener)
        }
    }
    // Keyed on Unit, so it is set up once per composition of this screen. The cleanup returned by
    // LocationDisposable runs when the screen leaves composition.
    DisposableEffect(Unit) { LocationDisposable(context, listener, mapViewRef) }
    // Only takes Back while this tab is visible and an overlay is open. One press closes both
    // overlays.
    BackHandler(enabled = isAtTop && (isSearchActive.value || showFavorites.value)) {
        isSearchActive.value = false
        showFavorites.value = false
    }

    Box(modifier) {
        // The factory runs once. The update block reads currentGeoPoint, so it runs again on each
        // position change and moves the marker and the view center together.
        AndroidView(
            factory = { ctx ->
                MapView(ctx).apply {
                    setTileSource(AmapRoadTiles)
                    setMultiTouchControls(true)
                    controller.setZoom(16.0)
                    val marker = Marker(this)
                    // A bottom anchor puts the pin's tip on the point rather than its center.
                    marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM)
                    overlays.add(marker)
                    currentMarker.value = marker
                    mapViewRef.value = this
                }
            },
            update = { map ->
                currentGeoPoint.value?.let {
                    currentMarker.value?.position = it
                    map.controller.setCenter(it)
                }
            },
            modifier = Modifier.fillMaxSize().clipToBounds(),
        )
        // The whole pill is one click target that opens the search page.
        Surface(
            onClick = { isSearchActive.value = true },
            shape = CircleShape,
            shadowElevation = 4.dp,
            modifier = Modifier.statusBarsPadding().padding(16.dp).fillMaxWidth(),
        ) {
            Row(Modifier.padding(horizontal = 16.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Default.Search, contentDescription = null)
                Spacer(Modifier.width(12.dp))
                LocationParts.searchHint()
            }
        }
        Column(
            modifier = Modifier.align(Alignment.BottomCenter).padding(16.dp),
            horizontalAlignment = Alignment.End,
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            SmallFloatingActionButton(
                onClick = { showFavorites.value = true },
                content = LocationParts.favoritesIcon,
            )
            // Moves the map back to the newest real fix. When there is no fix, the tap does
            // nothing.
            SmallFloatingActionButton(
                onClick = {
                    lastKnownFix(context, locationManager)?.let { fix ->
                        showWgsPoint(fix.latitude, fix.longitude, currentGeoPoint, currentMarker, mapViewRef)
                        // The place-name update is launched as a coroutine so that it does not
                        // block the click.
                        scope.launch { resetToRealLocation(context, fix.latitude, fix.longitude, locationName, currentMarker) }
                    }
                },
                content = LocationParts.resetLocationIcon,
            )
            Card(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Weight lets long names wrap and keeps the expand button visible.
                        Text(locationName.value, style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
                        IconButton(onClick = { expanded.value = !expanded.value }) {
                            Icon(
                                if (expanded.value) Icons.Default.ExpandLess else Icons.Default.ExpandMore,
                                contentDescription = stringResource(if (expanded.value) R.string.location_card_collapse else R.string.location_card_expand),
                            )
                        }
                    }
                    // Shown below the name whenever the mock service is off, whether the card is
                    // expanded or collapsed.
                    if (!AppPreferences.isServiceEnabled) {
                        Text(
                            stringResource(R.string.location_mock_disabled_prompt),
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                    val point = currentGeoPoint.value
                    if (expanded.value && point != null) {
                        // The stored point is converted to WGS-84 first, so the card and the
                        // clipboard both show WGS-84 values.
                        val wgs = CoordinateConverter.gcj02ToWgs84(point.latitude, point.longitude)
                        Text(stringResource(R.string.location_latitude_format, wgs[0]))
                        Text(stringResource(R.string.location_longitude_format, wgs[1]))
                        val copiedMessage = stringResource(R.string.location_coords_copied)
                        FilledTonalButton(
                            onClick = {
                                val text = String.format(Locale.ROOT, "%.6f, %.6f", wgs[0], wgs[1])
                                context.getSystemService(ClipboardManager::class.java)
                                    ?.setPrimaryClip(ClipData.newPlainText("coordinates", text))
                                Toast.makeText(context, copiedMessage, Toast.LENGTH_SHORT).show()
                            },
                            content = LocationParts.copyCoordsButtonContent,
                        )
                    }
                }
            }
        }
        // Drawn after the map and controls so that it covers them.
        if (isSearchActive.value) {
            LocationSearchPage(isSearchActive, currentGeoPoint, currentMarker, mapViewRef, locationName)
        }
        if (showFavorites.value) {
            val point = currentGeoPoint.value
            FavoritesScreen(
                currentPosition = point?.let { CoordinateConverter.gcj02ToWgs84(it.latitude, it.longitude) },
                onBack = { showFavorites.value = false },
                onSelectFavorite = { item ->
                    showWgsPoint(item.latitude, item.longitude, currentGeoPoint, currentMarker, mapViewRef)
                    currentMarker.value?.title = item.name
                    locationName.value = item.name
                    AppPreferences.updateMockLocation(item.latitude, item.longitude, item.name, false)
                    showFavorites.value = false
                },
            )
        }
    }
}

/**
 * Either fine or coarse permission is enough.
 */
private fun hasLocationPermission(context: Context): Boolean =
    listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION).any {
        ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
    }

/**
 * Used both for requesting updates and for last-known lookups. Both paths skip any provider the
 * device does not list.
 */
private val fixProviders = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)

@SuppressLint("MissingPermission")
private fun requestUpdates(locationManager: LocationManager, listener: RealLocationListener) {
    fixProviders.filter { it in locationManager.allProviders }.forEach {
        // Each existing provider sends fixes at most every 2000 ms with no minimum distance,
        // delivered on the main thread.
        locationManager.requestLocationUpdates(it, 2000L, 0f, listener, Looper.getMainLooper())
    }
}

/** The newest last-known fix of the GPS and network providers, or null without permission. */
@SuppressLint("MissingPermission")
private fun lastKnownFix(context: Context, locationManager: LocationManager): Location? {
    // Any exception from a provider counts as no fix for that provider.
    if (!hasLocationPermission(context)) return null
    return fixProviders.filter { it in locationManager.allProviders }
        .mapNotNull { runCatching { locationManager.getLastKnownLocation(it) }.getOrNull() }
        .maxByOrNull { it.time }
}

/** Amap's road tiles, drawn in GCJ-02 like every point the screen shows. */
private object AmapRoadTiles : OnlineTileSourceBase(
    "AmapRoad", 3, 18, 256, ".png", arrayOf("https://webrd01.is.autonavi.com/appmaptile"),
) {
    /**
     * Builds each tile URL from the base URL, a fixed query string, and the x, y and zoom values
     * unpacked from the tile index. The constructor limits zoom to 3 through 18 and uses 256-pixel
     * tiles.
     */
    override fun getTileURLString(pMapTileIndex: Long): String =
        "${baseUrl}?lang=zh_cn&size=1&scale=1&style=8" +
            "&x=${MapTileIndex.getX(pMapTileIndex)}&y=${MapTileIndex.getY(pMapTileIndex)}&z=${MapTileIndex.getZoom(pMapTileIndex)}"
}
