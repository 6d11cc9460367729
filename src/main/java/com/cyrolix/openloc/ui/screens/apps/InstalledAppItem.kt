/*
 * One installed app's package, label, system flag and optional icon for the list.
 */
package com.cyrolix.openloc.ui.screens.apps

import androidx.compose.ui.graphics.ImageBitmap

data class InstalledAppItem(
    val packageName: String,
    val appName: String,
    val isSystemApp: Boolean,
    val iconBitmap: ImageBitmap?,
)
