/*
 * Builds the app list from installed packages, leaving out this app and packages without
 * application info. Each package becomes an InstalledAppItem with its label, system flag and 96×96
 * icon, and the list is sorted before being published to the state, after which the loading flag
 * is cleared.
 */
package com.cyrolix.openloc.ui.screens.apps

import android.content.pm.ApplicationInfo
import androidx.compose.ui.graphics.asImageBitmap
import androidx.core.graphics.drawable.toBitmap
import java.util.Locale

internal fun loadInstalledApps(
    context: android.content.Context,
    installedApps: androidx.compose.runtime.MutableState<List<InstalledAppItem>>,
    isLoading: androidx.compose.runtime.MutableState<Boolean>,
) {
    val packageManager = context.packageManager
    val apps = packageManager.getInstalledPackages(0)
        .mapNotNull { packageInfo ->
            val applicationInfo = packageInfo.applicationInfo ?: return@mapNotNull null
            if (packageInfo.packageName == context.packageName) return@mapNotNull null
            val appName = applicationInfo.loadLabel(packageManager).toString()
            val isSystem = (applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) != 0
            // If loading or converting the icon fails, the app is kept with a null icon rather
            // than dropped.
            val icon = runCatching {
                applicationInfo.loadIcon(packageManager)
                    .toBitmap(96, 96)
                    .asImageBitmap()
            }.getOrNull()
            InstalledAppItem(
                packageName = packageInfo.packageName,
                appName = appName,
                isSystemApp = isSystem,
                iconBitmap = icon,
            )
        }
        .sortedWith(compareBy<InstalledAppItem> { it.isSystemApp }.thenBy { it.appName.lowercase(Locale.ROOT) })
    // The sort puts false before true, so user apps come before system apps, each group ordered by
    // lowercased label; for example, user "zoo" comes before system "Alarm".
    installedApps.value = apps
    // If anything above throws, this line is never reached and isLoading stays true.
    isLoading.value = false
}
