/*
 * Draws the home dashboard as a vertical stack of cards: the service switch, the module status,
 * and the entries into blacklist and whitelist app management. The screen holds no state of its
 * own. It shows the two flags it is given and reports every interaction through the callbacks. The
 * service switch only changes after the caller passes in a new serviceEnabled value.
 */
package com.cyrolix.openloc.ui.screens.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.cyrolix.openloc.R

@Composable
fun HomeScreen(
    serviceEnabled: Boolean,
    moduleActive: Boolean,
    onServiceToggle: (Boolean) -> Unit,
    onNavigateBlacklist: () -> Unit,
    onNavigateWhitelist: () -> Unit,
) {
    // Scrolls vertically, so the cards stay reachable on short screens or with large fonts.
    Column(
        modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Card(Modifier.fillMaxWidth()) {
            // Tapping anywhere on the row asks for the opposite of the current value through the
            // same callback as the Switch. For example, when enabled it sends false.
            ListItem(
                headlineContent = { Text(stringResource(R.string.service_switch_title)) },
                supportingContent = {
                    Text(stringResource(if (serviceEnabled) R.string.service_switch_desc_enabled else R.string.service_switch_desc_disabled))
                },
                trailingContent = { Switch(checked = serviceEnabled, onCheckedChange = onServiceToggle) },
                modifier = Modifier.clickable { onServiceToggle(!serviceEnabled) },
            )
        }
        Card(Modifier.fillMaxWidth()) {
            // Shows status only and has no click handler. Both the icon and its tint follow
            // moduleActive.
            ListItem(
                headlineContent = {
                    Text(stringResource(if (moduleActive) R.string.module_status_activated else R.string.module_status_inactive))
                },
                leadingContent = {
                    Icon(
                        if (moduleActive) Icons.Default.CheckCircle else Icons.Default.Warning,
                        contentDescription = null,
                        tint = if (moduleActive) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error,
                    )
                },
            )
        }
        Card(Modifier.fillMaxWidth()) {
            ListItem(
                headlineContent = { Text(stringResource(R.string.apps_management_title)) },
                supportingContent = { Text(stringResource(R.string.apps_management_desc)) },
            )
            // The two entries share one card under the section header and differ only in their
            // strings and callbacks.
            ModeEntry(R.string.apps_mode_blacklist, R.string.apps_mode_blacklist_desc, onNavigateBlacklist)
            ModeEntry(R.string.apps_mode_whitelist, R.string.apps_mode_whitelist_desc, onNavigateWhitelist)
        }
    }
}

/**
 * One tappable row with a trailing chevron. The whole row triggers onClick.
 */
@Composable
private fun ModeEntry(titleRes: Int, descRes: Int, onClick: () -> Unit) {
    ListItem(
        headlineContent = { Text(stringResource(titleRes)) },
        supportingContent = { Text(stringResource(descRes)) },
        trailingContent = { Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null) },
        modifier = Modifier.clickable(onClick = onClick),
    )
}
