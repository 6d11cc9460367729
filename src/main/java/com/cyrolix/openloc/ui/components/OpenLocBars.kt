/*
 * Draws the main scaffold's two bars. The top bar shows the app name and an about button that only
 * calls back. The bottom bar draws one item per NavTab in declaration order and marks the item
 * equal to currentTab.
 */
package com.cyrolix.openloc.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.cyrolix.openloc.R
import com.cyrolix.openloc.ui.navigation.NavTab

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun OpenLocTopBar(onAboutClick: () -> Unit) {
    TopAppBar(
        title = { Text(stringResource(R.string.app_name)) },
        actions = {
            IconButton(onClick = onAboutClick) {
                Icon(Icons.Outlined.Info, contentDescription = stringResource(R.string.section_about))
            }
        },
    )
}

@Composable
fun OpenLocBottomBar(currentTab: NavTab, onTabSelected: (NavTab) -> Unit) {
    NavigationBar {
        // The caller owns the selected tab; a click only reports it, so the highlight moves once
        // currentTab is updated.
        NavTab.entries.forEach { tab ->
            NavigationBarItem(
                selected = tab == currentTab,
                onClick = { onTabSelected(tab) },
                icon = { Icon(tab.icon, contentDescription = null) },
                label = { Text(stringResource(tab.labelRes)) },
            )
        }
    }
}
