/*
 * Tests that settings take effect at once and survive activity recreation. It covers language,
 * dark mode and theme colour checked on captured screen pixels, the system night qualifier, and
 * the search provider and key that LocationResolver then uses.
 */
package com.cyrolix.openloc

import android.graphics.Color
import androidx.compose.ui.test.*
import androidx.test.core.app.ActivityScenario
import com.cyrolix.openloc.core.util.LocationResolver
import com.cyrolix.openloc.data.preference.AppLanguage
import com.cyrolix.openloc.data.preference.AppPreferences
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import stubs.StubServer

class SettingsTest : AppTest() {
    private fun openSettings() = launch().also { click(str(R.string.nav_settings)) }

    private fun pixel(scenario: ActivityScenario<MainActivity>, x: Int, y: Int): Int {
        var color = 0
        // The capture runs inside onActivity, and the pixel leaves the callback through a local
        // variable.
        scenario.onActivity { color = Screenshots.captureView(it.window.decorView).getPixel(x, y) }
        return color
    }

    private fun assertDarkBackground(scenario: ActivityScenario<MainActivity>, dark: Boolean) =
        assertEquals(dark, Color.luminance(pixel(scenario, 4, 1380)) < 0.2f)

    @Test
    fun languageChangesTheTextsAtOnceAndStays() {
        val scenario = openSettings()
        click(str(R.string.settings_language_title))
        click("中文")
        waitFor("设置")
        scenario.recreate()
        waitFor("设置")
        assertEquals(AppLanguage.ZH, AppPreferences.language)
    }

    @Test
    fun darkModeAndThemeColourApplyAtOnceAndStay() {
        val scenario = openSettings()
        assertDarkBackground(scenario, false)
        click(str(R.string.settings_theme_mode_title))
        click(str(R.string.settings_theme_mode_dark))
        assertDarkBackground(scenario, true)
        click(str(R.string.settings_theme_color_title))
        // Theme colours are picked by their hex code, which serves as their content description.
        clickDesc("#C62828")
        click(str(R.string.nav_home))
        click(str(R.string.service_switch_title))
        scenario.recreate()
        assertDarkBackground(scenario, true)
        val track = compose.onNode(isToggleable()).fetchSemanticsNode().boundsInWindow
        // The switch was turned on before recreation. 16 px inside its track at mid height must be
        // exactly the chosen 0xFFC62828, so colour, mode and switch state all persisted.
        assertEquals(0xFFC62828.toInt(), pixel(scenario, track.left.toInt() + 16, track.center.y.toInt()))
    }

    @Test
    @Config(qualifiers = "+night")
    fun systemThemeModeFollowsTheDevicesNightMode() {
        // The night qualifier makes the device dark, so the default mode starts dark until light
        // is chosen explicitly.
        val scenario = openSettings()
        assertDarkBackground(scenario, true)
        click(str(R.string.settings_theme_mode_title))
        click(str(R.string.settings_theme_mode_light))
        assertDarkBackground(scenario, false)
    }

    @Test
    fun providerAndKeyChosenHereAreWhatTheSearchUses() {
        val scenario = openSettings()
        compose.onNodeWithText(str(R.string.search_provider_photon)).assertIsDisplayed()
        compose.onNodeWithText(str(R.string.settings_api_key_free_value)).assertIsDisplayed()
        click(str(R.string.settings_search_provider_title))
        // Exactly two providers carry the requires-key badge.
        compose.onAllNodesWithText(str(R.string.search_provider_badge_requires_key)).assertCountEquals(2)
        click(str(R.string.search_provider_amap))
        waitFor(str(R.string.settings_api_key_empty))
        click(str(R.string.settings_api_key_title))
        type(StubServer.API_KEY)
        click(str(R.string.settings_amap_key_save))
        scenario.recreate()
        compose.onNodeWithText(str(R.string.search_provider_amap)).assertIsDisplayed()
        compose.onNodeWithText(str(R.string.settings_amap_key_configured)).assertIsDisplayed()
        // The resolver succeeds with the key saved on the settings screen.
        val response = runBlocking { LocationResolver.searchPlaces(app, "Beijing") }
        assertNull(response.error)
        assertTrue(response.results.isNotEmpty())
    }
}
