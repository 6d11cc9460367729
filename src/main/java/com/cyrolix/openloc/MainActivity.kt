package com.cyrolix.openloc

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.core.content.pm.PackageInfoCompat
import com.cyrolix.openloc.core.util.UpdateChecker
import com.cyrolix.openloc.data.preference.AppLanguage
import com.cyrolix.openloc.data.preference.AppPreferences
import com.cyrolix.openloc.ui.screens.MainScreen
import com.cyrolix.openloc.ui.theme.OpenLocTheme
import java.io.File
import java.util.Locale

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppPreferences.init(applicationContext)
        applyLanguage(this, AppPreferences.language)
        UpdateChecker.currentVersionCode = PackageInfoCompat.getLongVersionCode(packageManager.getPackageInfo(packageName, 0))
        // osmdroid reads its configuration when a MapView is made, so it is set up first.
        org.osmdroid.config.Configuration.getInstance().apply {
            userAgentValue = packageName
            osmdroidBasePath = File(filesDir, "osmdroid")
            osmdroidTileCache = File(osmdroidBasePath, "tiles")
        }
        setContent {
            OpenLocTheme {
                MainScreen()
            }
        }
    }
}

/** Stores the language and applies it to the activity; callers recreate it to redraw. */
fun updateActivityLocale(activity: Activity, language: AppLanguage) {
    AppPreferences.updateLanguage(language)
    applyLanguage(activity, language)
}

/** Points the context's resources at the language's locale; SYSTEM takes the device's. */
internal fun applyLanguage(context: Context, language: AppLanguage) {
    val locale = if (language == AppLanguage.SYSTEM) {
        Resources.getSystem().configuration.locales[0]
    } else {
        Locale.forLanguageTag(language.tag)
    }
    val resources = context.resources
    val config = Configuration(resources.configuration).apply { setLocale(locale) }
    @Suppress("DEPRECATION")
    resources.updateConfiguration(config, resources.displayMetrics)
}
