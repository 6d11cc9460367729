package com.cyrolix.openloc

import android.app.Activity
import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import stubs.StubServer

/**
 * Starts the app the way a launcher does (the package's MAIN/LAUNCHER intent), lets it settle, optionally
 * clicks through texts given in -Dclick=A,B (with the stub servers running), prints the UI tree and writes a screenshot (-Dscreenshot=...).
 * Not matched by surefire's default includes, so the normal suite skips it:  mvn -q test -Drun
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h800dp-xhdpi")
class AppLauncher {
    init { StubServer.start() }

    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun launch() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
            ?: error("no MAIN/LAUNCHER activity in the manifest")
        ActivityScenario.launch<Activity>(intent).use { scenario ->
            compose.waitForIdle()
            System.getProperty("click").orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }.forEach {
                compose.onNodeWithText(it).performClick()
                compose.waitForIdle()
            }
            scenario.onActivity { println("started ${it.componentName.flattenToShortString()}") }
            println(compose.onAllNodes(isRoot()).printToString(maxDepth = Int.MAX_VALUE))   // every window: activity, dialogs, sheets
            Screenshots.save(Screenshots.captureScreen(), File(System.getProperty("screenshot", "target/app.png")))
        }
    }
}
