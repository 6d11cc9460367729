package com.cyrolix.openloc

import android.Manifest
import android.app.Application
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.After
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import stubs.StubServer

/** Starts the stub servers and MainActivity the way a launcher does; helpers for the UI tests. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// Wider screens make Robolectric lay a dialog that holds a text field out without end.
@Config(qualifiers = "w320dp-h800dp-xhdpi")
abstract class AppTest {
    init { StubServer.start() }

    private val release = StubServer.release

    /** Effects resume on the main thread, as on a device, not on the thread that finished their I/O. */
    @OptIn(ExperimentalCoroutinesApi::class, ExperimentalTestApi::class)
    @get:Rule
    val compose = createEmptyComposeRule(StandardTestDispatcher())

    val app: Application = ApplicationProvider.getApplicationContext()
    val prefs get() = app.getSharedPreferences("openloc_settings", 0)

    @After
    fun restoreStub() {
        StubServer.release = release
        StubServer.start()
    }

    /** The update check at start is off unless asked for, so its dialog covers no other screen. */
    fun launch(autoCheckUpdate: Boolean = false, vararg settings: Pair<String, Any>): ActivityScenario<MainActivity> {
        val editor = prefs.edit().putBoolean("auto_check_update", autoCheckUpdate)
        settings.forEach { (key, value) -> if (value is Boolean) editor.putBoolean(key, value) else editor.putString(key, value.toString()) }
        editor.commit()
        return ActivityScenario.launch(MainActivity::class.java).also { settle() }
    }

    /** Runs the effects that the last change started: they wait on the test dispatcher for a frame. */
    fun settle() {
        compose.mainClock.advanceTimeByFrame()
        compose.waitForIdle()
    }

    fun grantLocation() = shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)

    fun str(id: Int, vararg args: Any): String = app.getString(id, *args)

    fun click(text: String) {
        compose.onNodeWithText(text).performClick()
        compose.waitForIdle()
    }

    fun clickDesc(description: String) {
        compose.onNodeWithContentDescription(description).performClick()
        compose.waitForIdle()
    }

    fun waitFor(text: String) = compose.waitUntil(15000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    fun waitForToast(text: String) = compose.waitUntil(15000) { ShadowToast.getTextOfLatestToast() == text }

    /** Replaces the text of the last text field on screen (the dialog's, where one is open). */
    fun type(text: String) {
        val field = compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().size - 1
        compose.onAllNodes(hasSetTextAction())[field].apply {
            performTextClearance()
            performTextInput(text)
        }
        compose.waitForIdle()
    }
}
