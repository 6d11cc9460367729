/*
 * Lists the installed apps, each with a checkbox, for the blacklist or whitelist that mode picks.
 * The list loads once off the main thread into local states, and from those states the screen
 * shows a spinner, an empty message or the list. Each row's checked state comes from the chosen
 * AppPreferences set, read during composition, so the rows follow changes to that set. The row
 * card is a composable lambda reached through AppItemCard.
 */
package com.cyrolix.openloc.ui.screens.apps

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.cyrolix.openloc.R
import com.cyrolix.openloc.data.preference.AppMockMode
import com.cyrolix.openloc.data.preference.AppPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppSelectionScreen(mode: AppMockMode, onBack: () -> Unit) {
    val context = LocalContext.current
    // Local to this screen, so leaving and coming back reloads the list.
    val installedApps = remember { mutableStateOf(emptyList<InstalledAppItem>()) }
    val isLoading = remember { mutableStateOf(true) }
    // Keyed on Unit, so the load runs once when the screen enters composition and not on every
    // recomposition. It runs on IO because it reads a label and an icon for every package.
    LaunchedEffect(Unit) {
        withContext(Dispatchers.IO) { loadInstalledApps(context, installedApps, isLoading) }
    }
    // Takes over the system back gesture, so it leaves the screen through the same onBack as the
    // arrow.
    BackHandler(onBack = onBack)
    val blacklist = mode == AppMockMode.BLACKLIST
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        Text(stringResource(if (blacklist) R.string.apps_blacklist_title else R.string.apps_whitelist_title))
                        Text(
                            stringResource(if (blacklist) R.string.apps_blacklist_subtitle else R.string.apps_whitelist_subtitle),
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.btn_back))
                    }
                },
            )
        },
    ) { padding ->
        val apps = installedApps.value
        Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
            // Loading is checked first, so the empty list that exists before the load finishes is
            // not shown as having no apps.
            when {
                isLoading.value -> Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    CircularProgressIndicator()
                    Text(stringResource(R.string.apps_loading))
                }
                apps.isEmpty() -> Text(stringResource(R.string.apps_empty_installed))
                else -> LazyColumn(Modifier.fillMaxSize()) {
                    // Read from AppPreferences state inside the list, so a toggle recomposes the
                    // rows with their new checks.
                    val selected = if (blacklist) AppPreferences.blacklistApps else AppPreferences.whitelistApps
                    @Suppress("UNCHECKED_CAST")
                    items(
                        count = apps.size,
                        key = ItemKeyAt({ it: InstalledAppItem -> it.packageName }, apps),
                        contentType = ItemContentTypeAt(NoContentType, apps),
                        itemContent = AppItemContent(apps, selected, mode) as @Composable LazyItemScope.(Int) -> Unit,
                    )
                }
            }
        }
    }
}

/** Plain-code entry to the card for AppItemContent, which holds the Composer. */
fun AppItemCard(
    item: InstalledAppItem,
    selected: Boolean,
    onToggle: () -> Unit,
    modifier: Modifier,
    composer: Composer,
    changed: Int,
    @Suppress("UNUSED_PARAMETER") default: Int,
) {
    (appItemCard as ComposableLambda).invoke(item, selected, onToggle, modifier, composer, changed)
}

/**
 * Both a row click and the checkbox call onToggle. The checkbox ignores the value it reports, so
 * the stored set alone decides the new state.
 */
private val appItemCard: @Composable (InstalledAppItem, Boolean, () -> Unit, Modifier) -> Unit =
    { item, selected, onToggle, modifier ->
        ListItem(
            headlineContent = { Text(item.appName) },
            supportingContent = {
                Column {
                    Text(item.packageName, style = MaterialTheme.typography.bodySmall)
                    // The system tag appears only for system apps.
                    if (item.isSystemApp) {
                        Text(
                            stringResource(R.string.apps_system_app_tag),
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.tertiary,
                        )
                    }
                }
            },
            leadingContent = {
                val icon = item.iconBitmap
                if (icon != null) {
                    Image(icon, contentDescription = null, modifier = Modifier.size(40.dp))
                } else {
                    // A placeholder the size of the icon, used when loadInstalledApps leaves the
                    // icon null after a failed load, so the rows stay aligned.
                    Box(Modifier.size(40.dp).background(MaterialTheme.colorScheme.secondaryContainer, RoundedCornerShape(8.dp)))
                }
            },
            trailingContent = { Checkbox(checked = selected, onCheckedChange = { onToggle() }) },
            modifier = modifier.clickable(onClick = onToggle),
        )
    }
