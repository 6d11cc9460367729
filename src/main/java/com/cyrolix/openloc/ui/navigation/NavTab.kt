/*
 * Defines the bottom bar's tabs, each with a label string and an icon.
 */
package com.cyrolix.openloc.ui.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Map
import androidx.compose.material.icons.filled.Settings
import androidx.compose.ui.graphics.vector.ImageVector
import com.cyrolix.openloc.R

/** The bottom bar's tabs, in their order. */
enum class NavTab(val labelRes: Int, val icon: ImageVector) {
    /**
     * Declaration order is the bar order, since the bar iterates over entries.
     */
    HOME(R.string.nav_home, Icons.Default.Home),
    LOCATION(R.string.nav_location, Icons.Default.Map),
    SETTINGS(R.string.nav_settings, Icons.Default.Settings),
}
