/*
 * Tests startup and the about and update flows. It covers which location permission is requested,
 * the bars shown, how the about screen closes, and the update feed served by StubServer. Updates
 * are checked both by hand and at launch, where a version can be suppressed until a newer one
 * appears. CoordinateConverterTest then checks the WGS-84 and GCJ-02 conversions against fixed
 * values.
 */
package com.cyrolix.openloc

import android.Manifest
import android.content.Intent
import androidx.compose.ui.test.*
import com.cyrolix.openloc.core.util.CoordinateConverter
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import stubs.StubServer

class StartTest : AppTest() {
    @Test
    fun startShowsBothBarsAndAsksForLocation() {
        launch().onActivity {
            assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(it).lastRequestedPermission.requestedPermissions[0])
        }
        listOf(R.string.app_name, R.string.nav_home, R.string.nav_location, R.string.nav_settings).forEach {
            compose.onNodeWithText(str(it)).assertIsDisplayed()
        }
    }

    @Test
    fun noPermissionRequestWhenOneIsGranted() {
        // Coarse location alone is enough to stop the request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        launch().onActivity { assertNull(shadowOf(it).lastRequestedPermission) }
    }

    @Test
    fun aboutShowsVersionAndClosesByArrowAndSystemBack() {
        val scenario = launch()
        clickDesc(str(R.string.section_about))
        compose.onNodeWithText(str(R.string.about_app_version, "1.0.0")).assertIsDisplayed()
        compose.onNodeWithText(str(R.string.about_author)).assertIsDisplayed()
        clickDesc(str(R.string.btn_back))
        // The check-updates entry vanishing shows that the about screen closed.
        compose.onNodeWithText(str(R.string.about_check_updates)).assertDoesNotExist()
        clickDesc(str(R.string.section_about))
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.onNodeWithText(str(R.string.about_check_updates)).assertDoesNotExist()
    }

    @Test
    fun manualCheckGivesDialogLatestToastOrFailedToast() {
        launch()
        clickDesc(str(R.string.section_about))
        click(str(R.string.about_check_updates))
        waitFor(str(R.string.update_dialog_title_format, "V1.1.0"))
        click(str(R.string.update_dialog_later))
        compose.onNode(isDialog()).assertDoesNotExist()
        // Replaces release with an edited copy and leaves the original object untouched; with
        // version code 1 the check reports the latest version.
        StubServer.release = JSONObject(StubServer.release.toString()).put("versionCode", 1)
        click(str(R.string.about_check_updates))
        waitForToast(str(R.string.about_latest_version))
        StubServer.stop()
        click(str(R.string.about_check_updates))
        // With StubServer stopped, the check fails with its own toast.
        waitForToast(str(R.string.home_check_update_failed))
    }

    @Test
    fun updateAtStartDownloadsSkipsAVersionAndOffersANewerOne() {
        grantLocation()
        val scenario = launch(autoCheckUpdate = true)
        val title = str(R.string.update_dialog_title_format, "V1.1.0")
        waitFor(title)
        click(str(R.string.btn_download_update))
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // Download opens the feed's URL with ACTION_VIEW. It does not suppress the dialog, which
        // returns after recreation.
        assertEquals(StubServer.release.getString("downloadUrl"), intent.dataString)
        scenario.recreate()
        waitFor(title)
        click(str(R.string.btn_dont_show_again))
        // "Don't show again" stores the feed's version code, 2.
        assertEquals(2L, prefs.getLong("suppressed_version_code", 0))
        scenario.recreate()
        // Waits in real time so an automatic check has a chance to run before the test asserts
        // that no dialog appears.
        Thread.sleep(1500)
        compose.waitForIdle()
        compose.onNode(isDialog()).assertDoesNotExist()
        StubServer.release = JSONObject(StubServer.release.toString()).put("versionCode", 3).put("versionName", "1.2").put("downloadUrl", "")
        scenario.recreate()
        // Code 3 is above the suppressed 2, so the dialog returns; with an empty URL, download
        // starts no activity.
        waitFor(str(R.string.update_dialog_title_format, "V1.2"))
        click(str(R.string.btn_download_update))
        assertNull(shadowOf(app).nextStartedActivity)
    }
}

class CoordinateConverterTest {
    @Test
    fun matchesReferenceValuesInChinaAndLeavesOtherPlacesAlone() {
        val shanghai = CoordinateConverter.wgs84ToGcj02(31.1774276, 121.5272106)
        // Inside China the shifted output must match reference values to 1e-8.
        assertArrayEquals(doubleArrayOf(31.17530398364597, 121.531541859215), shanghai, 1e-8)
        val beijing = CoordinateConverter.wgs84ToGcj02(39.911954, 116.377817)
        assertArrayEquals(doubleArrayOf(39.91334545536069, 116.38404722455657), beijing, 1e-8)
        // Converting back must return the original input to 1e-8.
        assertArrayEquals(doubleArrayOf(39.911954, 116.377817), CoordinateConverter.gcj02ToWgs84(beijing[0], beijing[1]), 1e-8)
        // Points outside China come back unchanged, with zero tolerance.
        assertArrayEquals(doubleArrayOf(52.5163, 13.3777), CoordinateConverter.wgs84ToGcj02(52.5163, 13.3777), 0.0)
        assertArrayEquals(doubleArrayOf(-33.8568, 151.2153), CoordinateConverter.gcj02ToWgs84(-33.8568, 151.2153), 0.0)
    }
}
