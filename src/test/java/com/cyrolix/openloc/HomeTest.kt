/*
 * Compose UI tests of the home screen. The service switch writes AppPreferences.isServiceEnabled
 * and shows as on after recreation. The blacklist and whitelist screens list packages registered
 * in Robolectric's package manager, with user apps before system apps, and each mode keeps its own
 * set.
 */
package com.cyrolix.openloc

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import androidx.compose.ui.test.*
import com.cyrolix.openloc.data.preference.AppPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class HomeTest : AppTest() {
    @Test
    fun serviceSwitchIsStoredAndSurvivesARestart() {
        val scenario = launch()
        compose.onNodeWithText(str(R.string.module_status_inactive)).assertIsDisplayed()
        click(str(R.string.service_switch_title))
        compose.onNodeWithText(str(R.string.service_switch_desc_enabled)).assertIsDisplayed()
        assertTrue(AppPreferences.isServiceEnabled)
        scenario.recreate()
        compose.waitForIdle()
        // onNode fails if more than one node matches, so the single switch is read back and must
        // be on.
        compose.onNode(isToggleable()).assertIsOn()
    }

    @Test
    fun appListsPutUserAppsFirstAndKeepBlacklistAndWhitelistApart() {
        install("com.example.zoo", "Zoo", system = false)
        install("com.example.alpha", "alpha", system = true)
        install("com.example.beta", "Beta", system = false)
        val scenario = launch()
        click(str(R.string.apps_mode_blacklist))
        compose.onNodeWithText(str(R.string.apps_blacklist_title)).assertIsDisplayed()
        waitFor("Zoo")
        // Expected order Beta, Zoo, alpha: the user apps Beta and Zoo by label, then the system
        // app alpha, even though alpha would come first alphabetically ignoring case.
        val tops = listOf("Beta", "Zoo", "alpha").map { compose.onNodeWithText(it, useUnmergedTree = true).fetchSemanticsNode().boundsInRoot.top }
        assertEquals(tops.sorted(), tops)
        // The app's own package is left out of the list.
        compose.onNodeWithText(app.packageName).assertDoesNotExist()
        compose.onNodeWithText(str(R.string.apps_system_app_tag)).assertIsDisplayed()
        click("Beta")
        assertEquals(setOf("com.example.beta"), AppPreferences.blacklistApps)
        clickDesc(str(R.string.btn_back))
        click(str(R.string.apps_mode_whitelist))
        waitFor("Zoo")
        click("Zoo")
        click("Beta")
        // Zoo is toggled on and then off again, so only Beta remains; the blacklist still holds
        // just Beta, which shows the two lists are stored apart.
        click("Zoo")
        assertEquals(setOf("com.example.beta"), AppPreferences.whitelistApps)
        assertEquals(setOf("com.example.beta"), AppPreferences.blacklistApps)
        compose.onAllNodes(isToggleable() and isOn()).assertCountEquals(1)
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.waitForIdle()
        compose.onNodeWithText(str(R.string.apps_whitelist_title)).assertDoesNotExist()
    }

    private fun install(packageName: String, label: String, system: Boolean) {
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            this.packageName = packageName
            applicationInfo = ApplicationInfo().apply {
                this.packageName = packageName
                // nonLocalizedLabel is what loadLabel returns, so each package shows the given
                // label.
                nonLocalizedLabel = label
                flags = if (system) ApplicationInfo.FLAG_SYSTEM else 0
            }
        })
    }
}
