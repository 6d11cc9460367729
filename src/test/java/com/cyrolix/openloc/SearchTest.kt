/*
 * Tests place search against StubServer, both through the search screen and by calling
 * LocationResolver directly. The UI tests pick Photon results into the mock location and the
 * history, take Amap and Baidu through missing, wrong and correct keys, and switch provider from
 * the results. The resolver tests check reverse naming per provider, that every provider's reply
 * is parsed to the same WGS-84 position, and the offline fallback that reads coordinates from the
 * query.
 */
package com.cyrolix.openloc

import androidx.compose.ui.test.*
import com.cyrolix.openloc.core.util.LocationResolver
import com.cyrolix.openloc.data.preference.AppPreferences
import com.cyrolix.openloc.data.preference.SearchProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import stubs.StubServer
import java.util.Locale

class SearchTest : AppTest() {
    private fun openSearch(provider: SearchProvider) {
        // The provider is stored under its enum name before launch.
        launch(false, "search_provider" to provider.name)
        click(str(R.string.nav_location))
        click(str(R.string.location_search_hint))
    }

    /**
     * Blocks on the suspend call, which bypasses the UI and uses whatever provider and key are
     * stored at that moment.
     */
    private fun search(query: String) = runBlocking { LocationResolver.searchPlaces(app, query) }

    @Test
    fun pickedResultMovesTheMapStoresTheMockAndJoinsTheHistory() {
        openSearch(SearchProvider.PHOTON)
        compose.onNodeWithText(str(R.string.location_search_empty_hint)).assertIsDisplayed()
        type("Beijing")
        waitFor("Beijing Zoo")
        compose.onNodeWithText("Beijing Railway Station").assertIsDisplayed()
        click("Beijing Zoo")
        compose.onNode(hasSetTextAction()).assertDoesNotExist()
        compose.onNodeWithText("Beijing Zoo").assertIsDisplayed()
        assertEquals(39.9387, AppPreferences.mockLatitude, 1e-9)
        click(str(R.string.location_search_hint))
        type("Summer")
        waitFor("Summer Palace")
        click("Summer Palace")
        click(str(R.string.location_search_hint))
        compose.onNodeWithText(str(R.string.location_search_history)).assertIsDisplayed()
        // History rows are clickable and hold one clickable child; clicking that child removes the
        // Summer Palace entry, while clicking a row fills the field with its name.
        val summerEntry = compose.onAllNodesWithText("Summer Palace").filter(hasClickAction())
        summerEntry.onFirst().onChildren().filterToOne(hasClickAction()).performClick()
        summerEntry.assertCountEquals(0)
        click("Beijing Zoo")
        compose.onNode(hasSetTextAction()).assertTextEquals("Beijing Zoo")
        type("")
        click(str(R.string.location_search_clear_history))
        compose.onNodeWithText(str(R.string.location_search_empty_hint)).assertIsDisplayed()
    }

    @Test
    fun keyStatesLeadToTheKeyDialogAndResults() {
        openSearch(SearchProvider.AMAP)
        type("Beijing")
        waitFor(str(R.string.search_no_api_key_title_dynamic, "Amap"))
        compose.onAllNodesWithText(str(R.string.search_configure_key_button)).onLast().performClick()
        compose.onNodeWithText(str(R.string.settings_amap_key_dialog_title)).assertIsDisplayed()
        type("wrong-key")
        click(str(R.string.settings_amap_key_save))
        waitFor(str(R.string.search_key_invalid_title_dynamic, "Amap"))
        // The error shows the provider's info and infocode as "info (infocode)", here taken from
        // StubServer's wrong-key reply.
        compose.onNodeWithText("INVALID_USER_KEY (10001)", substring = true).assertIsDisplayed()
        click(str(R.string.search_edit_key_button))
        type(StubServer.API_KEY)
        click(str(R.string.settings_amap_key_save))
        waitFor("Beijing Zoo")
        StubServer.stop()
        // After StubServer stops, a new query ends in the network error state.
        type("Beijing Z")
        waitFor(str(R.string.search_network_error))
    }

    @Test
    fun keyDialogTestsTheKey() {
        openSearch(SearchProvider.BAIDU)
        compose.onAllNodesWithText(str(R.string.search_configure_key_button)).onFirst().performClick()
        compose.onNodeWithText(str(R.string.settings_baidu_key_dialog_title)).assertIsDisplayed()
        click(str(R.string.settings_api_key_test))
        // An empty key fails with KEY_EMPTY; a wrong key shows Baidu's message and status in the
        // same "message (status)" form.
        waitFor(str(R.string.settings_api_key_test_failed, "KEY_EMPTY"))
        type("wrong-key")
        click(str(R.string.settings_api_key_test))
        waitFor(str(R.string.settings_api_key_test_failed, "APP不存在，AK有误请检查再重试 (200)"))
        type(StubServer.API_KEY)
        click(str(R.string.settings_api_key_test))
        waitFor(str(R.string.settings_api_key_test_success))
        click(str(R.string.action_cancel))
        // Cancel discards the key even after a successful test.
        assertEquals("", AppPreferences.baiduApiKey)
        type("Beijing")
        waitFor(str(R.string.search_no_api_key_title_dynamic, "Baidu Maps"))
        compose.onAllNodesWithText(str(R.string.search_switch_provider_button)).onLast().performClick()
        click(str(R.string.search_provider_photon))
        waitFor("Beijing Zoo")
        assertEquals(SearchProvider.PHOTON, AppPreferences.searchProvider)
    }

    @Test
    fun realFixIsNamedByTheProvidersReverseLookup() {
        launch(false, "search_provider" to "AMAP", "amap_key" to StubServer.API_KEY, "baidu_key" to StubServer.API_KEY)
        // Amap's reply supplies a POI name. Baidu's reply, whose POI list is empty, supplies the
        // formatted address instead.
        assertEquals("Tiananmen Square", runBlocking { LocationResolver.resolveLocationName(app, 39.9033, 116.3977) })
        AppPreferences.updateSearchProvider(SearchProvider.BAIDU)
        assertEquals("East Chang'an Avenue, Dongcheng, Beijing, China", runBlocking { LocationResolver.resolveLocationName(app, 39.9033, 116.3977) })
        AppPreferences.updateApiKey(SearchProvider.BAIDU, "")
        Locale.setDefault(Locale.GERMANY)
        // Without a Baidu key the name falls back to coordinates at five decimals, with a dot even
        // under the German locale, which would use a comma: 39.9033 becomes 39.90330.
        assertEquals("39.90330, 116.39770", runBlocking { LocationResolver.resolveLocationName(app, 39.9033, 116.3977) })
    }

    @Test
    fun resolverParsesEveryProviderAndFallsBackToTextSearch() {
        launch(false, "amap_key" to StubServer.API_KEY, "baidu_key" to StubServer.API_KEY)
        SearchProvider.entries.forEach { provider ->
            AppPreferences.updateSearchProvider(provider)
            val response = search("Beijing")
            assertNull(response.error)
            val station = response.results.single { it.name == "Beijing Railway Station" }
            // Every provider must give the same WGS-84 point within 3e-5 degrees. StubServer sends
            // GCJ-02 for Amap and BD-09 for Baidu, so this checks the resolver's conversion back.
            assertEquals("$provider", 39.9027, station.latitude, 3e-5)
            assertEquals("$provider", 116.4271, station.longitude, 3e-5)
            assertTrue(response.results.any { it.name == "Beijing Zoo" })
            if (provider.requiresKey) {
                // StubServer's suggestions match only the start of a name, so "Dongcheng" suggests
                // nothing. These two results can therefore only come from the text search
                // fallback, which also matches the district.
                assertEquals(setOf("Tiananmen Square", "Beijing Railway Station"), search("Dongcheng").results.map { it.name }.toSet())
            }
        }
        StubServer.stop()
        Locale.setDefault(Locale.GERMANY)
        // Offline, a "lat, lng" query is parsed locally into one result, under the German locale
        // too, and searching that result's name yields the same point.
        val point = search("39.9, 116.4").results.single()
        assertEquals(39.9 to 116.4, point.latitude to point.longitude)
        assertEquals(point, search(point.name).results.single())
        // Latitude 95 is not a valid coordinate, so the query goes to the network and fails there.
        assertTrue(search("95, 10").error!!.startsWith("NETWORK_ERROR"))
        assertEquals(0, search("  ").results.size)
    }
}
