/*
 * Tests the location screen by feeding GPS fixes through Robolectric's LocationManager shadow,
 * then checking the shown name, the coordinates and the single map marker. Marker positions are
 * compared after CoordinateConverter.wgs84ToGcj02, so the map is expected in GCJ-02 while fixes
 * and stored mocks are WGS-84. The tests also cover how fixes interact with the stored mock and
 * the service switch, copying coordinates, and resetting to the real fix.
 */
package com.cyrolix.openloc

import android.content.ClipboardManager
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.*
import androidx.test.core.app.ActivityScenario
import com.cyrolix.openloc.core.util.CoordinateConverter
import com.cyrolix.openloc.data.preference.AppPreferences
import org.junit.Assert.assertEquals
import org.junit.Test
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class LocationTest : AppTest() {
    /**
     * The coordinates at five decimals, which these tests see as the location name for a fix at
     * 39.9, 116.4.
     */
    private val beijingName = "39.90000, 116.40000"

    private fun openLocation(vararg settings: Pair<String, Any>): ActivityScenario<MainActivity> {
        grantLocation()
        return launch(false, *settings).also { click(str(R.string.nav_location)) }
    }

    /** A fix from the GPS provider, 3 s after the last one (the screen asks for one every 2 s). */
    private fun fix(lat: Double, lng: Double) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3))
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat
            longitude = lng
            // Both timestamps come from the advanced clocks, so each fix is newer than the one
            // before it.
            time = System.currentTimeMillis()
            elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
        compose.waitForIdle()
    }

    private fun assertMarkerAt(scenario: ActivityScenario<MainActivity>, lat: Double, lng: Double) = scenario.onActivity {
        // single() fails unless exactly one Marker overlay exists, and the 1e-9 tolerance demands
        // the exact converted value.
        val marker = findMap(it.window.decorView)!!.overlays.filterIsInstance<Marker>().single()
        val gcj = CoordinateConverter.wgs84ToGcj02(lat, lng)
        assertEquals(gcj[0], marker.position.latitude, 1e-9)
        assertEquals(gcj[1], marker.position.longitude, 1e-9)
    }

    /**
     * Searches the view tree depth-first and returns the first MapView found, or null.
     */
    private fun findMap(view: View): MapView? = view as? MapView
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { findMap(group.getChildAt(it)) } }

    @Test
    fun realFixMovesTheMarkerAndShowsItsNameAndCoordinates() {
        val scenario = openLocation()
        compose.onNodeWithText(str(R.string.location_mock_disabled_prompt)).assertIsDisplayed()
        fix(39.9, 116.4)
        waitFor(beijingName)
        compose.onNodeWithText(str(R.string.location_latitude_format, 39.9)).assertIsDisplayed()
        compose.onNodeWithText(str(R.string.location_longitude_format, 116.4)).assertIsDisplayed()
        assertMarkerAt(scenario, 39.9, 116.4)
    }

    @Test
    fun listenerIgnoresFixesWhileTheServiceIsOnAndEchoesOfTheMock() {
        openLocation("mock_lat" to 31.24, "mock_lng" to 121.49)
        val defaultName = str(R.string.location_default_name)
        // This fix matches the stored mock, so it is ignored as an echo and the default name
        // stays.
        fix(31.24, 121.49)
        compose.onNodeWithText(defaultName).assertIsDisplayed()
        AppPreferences.updateServiceEnabled(true)
        // With the service on, even a different fix is ignored; turning the service off lets the
        // same fix through.
        fix(39.9, 116.4)
        compose.onNodeWithText(defaultName).assertIsDisplayed()
        AppPreferences.updateServiceEnabled(false)
        fix(39.9, 116.4)
        waitFor(beijingName)
    }

    @Test
    fun turningTheServiceOnShowsTheStoredMock() {
        val scenario = openLocation("mock_lat" to 23.1, "mock_lng" to 113.3, "mock_name" to "Canton Tower")
        fix(39.9, 116.4)
        waitFor(beijingName)
        // Switching the service on replaces the shown real fix with the stored mock's name and
        // marker.
        AppPreferences.updateServiceEnabled(true)
        waitFor("Canton Tower")
        assertMarkerAt(scenario, 23.1, 113.3)
    }

    @Test
    fun copyPutsTheCoordinatesOnTheClipboard() {
        openLocation()
        fix(39.9, 116.4)
        click(str(R.string.location_copy_coords))
        val clip = app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!
        // The copied text uses six decimals, unlike the five used in the name.
        assertEquals("39.900000, 116.400000", clip.getItemAt(0).text.toString())
        assertEquals(str(R.string.location_coords_copied), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun resetGoesBackToTheRealFixAndStoresItWhileTheServiceIsOn() {
        val scenario = openLocation("service_enabled" to true, "mock_lat" to 31.24, "mock_lng" to 121.49, "mock_name" to "The Bund")
        compose.onNodeWithText("The Bund").assertIsDisplayed()
        assertMarkerAt(scenario, 31.24, 121.49)
        fix(39.9, 116.4)
        // The real fix does not replace the mock while the service is on. Reset then moves to that
        // fix and writes it as the stored mock, name included.
        compose.onNodeWithText("The Bund").assertIsDisplayed()
        clickDesc(str(R.string.location_reset_current))
        waitFor(beijingName)
        assertMarkerAt(scenario, 39.9, 116.4)
        assertEquals(39.9, AppPreferences.mockLatitude, 0.0)
        assertEquals(beijingName, AppPreferences.mockLocationName)
    }
}
