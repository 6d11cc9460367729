/*
 * Hosts the app's top-level screen, which switches between a full-screen about page and a tabbed
 * scaffold with home, location and settings content. A sliding app-selection overlay opens over
 * the tabs for the blacklist or whitelist mode. When the screen first enters composition, it asks
 * for location permission if neither fine nor coarse access is granted, and it may also check for
 * updates on its own. Automatic and manual update checks both write one nullable state, and a
 * non-null value shows an update dialog over whichever layout is active. Navigation state is held
 * with rememberSaveable, while update state uses plain remember.
 */
package com.cyrolix.openloc.ui.screens

import android.Manifest
import android.content.pm.PackageManager
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.core.content.ContextCompat
import com.cyrolix.openloc.R
import com.cyrolix.openloc.core.util.HookStatus
import com.cyrolix.openloc.core.util.UpdateChecker
import com.cyrolix.openloc.core.util.UpdateInfo
import com.cyrolix.openloc.data.preference.AppMockMode
import com.cyrolix.openloc.data.preference.AppPreferences
import com.cyrolix.openloc.ui.components.OpenLocBottomBar
import com.cyrolix.openloc.ui.components.OpenLocTopBar
import com.cyrolix.openloc.ui.components.UpdateDialog
import com.cyrolix.openloc.ui.navigation.NavTab
import com.cyrolix.openloc.ui.screens.about.AboutScreen
import com.cyrolix.openloc.ui.screens.apps.AppSelectionScreen
import com.cyrolix.openloc.ui.screens.home.HomeScreen
import com.cyrolix.openloc.ui.screens.location.LocationScreen
import com.cyrolix.openloc.ui.screens.settings.SettingsScreen
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MainScreen(modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val currentTab = rememberSaveable { mutableStateOf(NavTab.HOME) }
    val showAbout = rememberSaveable { mutableStateOf(false) }
    // Null means no overlay. A non-null mode slides in AppSelectionScreen for that mode, and its
    // back action resets this to null.
    val mockMode = rememberSaveable { mutableStateOf<AppMockMode?>(null) }
    val updateInfoToDisplay = remember { mutableStateOf<UpdateInfo?>(null) }
    val isCheckingAppUpdate = remember { mutableStateOf(false) }
    val serviceEnabled = AppPreferences.isServiceEnabled
    // Evaluated once while MainScreen stays in composition, so a later change in module status is
    // not reflected until the screen is recreated.
    val moduleActive = remember { HookStatus.isModuleActive() }

    // The result callback is empty, so a grant or denial is not acted on here.
    val locationPermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestMultiplePermissions(),
    ) { }

    // Keyed on Unit, so this runs once when MainScreen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        val hasFine = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_FINE_LOCATION,
        ) == PackageManager.PERMISSION_GRANTED
        val hasCoarse = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_COARSE_LOCATION,
        ) == PackageManager.PERMISSION_GRANTED
        // Either permission is enough. A user who granted only coarse access is not asked again.
        if (!hasFine && !hasCoarse) {
            locationPermissionLauncher.launch(
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                ),
            )
        }
    }

    LaunchedEffect(Unit) {
        if (!AppPreferences.isAutoCheckUpdateEnabled()) return@LaunchedEffect
        val result = UpdateChecker.checkUpdate().getOrNull()
        // getOrNull turns a failed check into null, so automatic failures stay silent. If the
        // latest versionCode is 12 and 12 was skipped, no dialog appears; if it is 13, the dialog
        // appears.
        if (result?.hasUpdate == true && result.versionCode > AppPreferences.getSuppressedUpdateVersionCode()) {
            updateInfoToDisplay.value = result
        }
    }

    // Resolved during composition because stringResource is composable and cannot be called from
    // inside the coroutine below.
    val checkUpdateFailedMessage = stringResource(R.string.home_check_update_failed)
    val alreadyLatestMessage = stringResource(R.string.about_latest_version)

    // The flag is set before launching so AboutScreen can show a checking state, and it is cleared
    // before the result is handled. Unlike the automatic check, this one ignores the skipped
    // version and shows any available update.
    val performManualCheck: () -> Unit = {
        isCheckingAppUpdate.value = true
        scope.launch {
            val result = UpdateChecker.checkUpdate()
            isCheckingAppUpdate.value = false
            result.onSuccess { info ->
                if (info.hasUpdate) {
                    updateInfoToDisplay.value = info
                } else {
                    Toast.makeText(context, alreadyLatestMessage, Toast.LENGTH_SHORT).show()
                }
            }
            // exceptionOrNull is non-null only on failure, so exactly one of onSuccess and this
            // branch runs.
            result.exceptionOrNull()?.let {
                Toast.makeText(context, checkUpdateFailedMessage, Toast.LENGTH_SHORT).show()
            }
        }
    }

    // The about page replaces the whole tabbed layout rather than drawing over it. The tab choice
    // and mock mode keep their values, so closing it returns to the same tab.
    if (showAbout.value) {
        // Registered only while the about page is shown, so system back closes it instead of
        // leaving the activity.
        BackHandler { showAbout.value = false }
        Scaffold(
            modifier = Modifier.fillMaxSize(),
            topBar = {
                TopAppBar(
                    title = {},
                    navigationIcon = {
                        IconButton(
                            onClick = { showAbout.value = false }
                        ) {
                            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.btn_back))
                        }
                    },
                    colors = TopAppBarDefaults.topAppBarColors(
                        containerColor = MaterialTheme.colorScheme.surface,
                        titleContentColor = MaterialTheme.colorScheme.onSurface,
                    ),
                )
            }
        ) { innerPadding ->
            AboutScreen(
                onCheckUpdate = performManualCheck,
                isChecking = isCheckingAppUpdate.value,
                modifier = Modifier.padding(innerPadding),
            )
        }
    } else {
        // The Box stacks the scaffold and the app-selection overlay, so the overlay covers the top
        // and bottom bars as well.
        Box(modifier = modifier.fillMaxSize()) {
            // With zero content insets, paddingValues carry only the bar sizes. Bottom padding
            // applies to all tab content, but top padding applies only to the home and settings
            // surfaces.
            Scaffold(
                modifier = Modifier.fillMaxSize(),
                topBar = {
                    if (currentTab.value != NavTab.LOCATION) {
                        // Shown on every tab except location, so the location screen has no top
                        // bar above it.
                        OpenLocTopBar(
                            onAboutClick = { showAbout.value = true },
                        )
                    }
                },
                bottomBar = {
                    OpenLocBottomBar(
                        currentTab = currentTab.value,
                        onTabSelected = { currentTab.value = it },
                    )
                },
                contentWindowInsets = WindowInsets(0, 0, 0, 0),
            ) { paddingValues ->
                Box(modifier = Modifier
                    .fillMaxSize()
                    .padding(bottom = paddingValues.calculateBottomPadding())) {
                    // Once the location tab has been opened, its screen stays composed
                    val locationVisited = rememberSaveable { mutableStateOf(false) }
                    // Set during composition and never reset here, so the flag stays true after
                    // the first visit.
                    if (currentTab.value == NavTab.LOCATION) {
                        locationVisited.value = true
                    }
                    // After the first visit the location screen stays composed underneath the
                    // other tabs, and isAtTop tells it whether it is the tab in view.
                    if (locationVisited.value) {
                        LocationScreen(
                            modifier = Modifier.fillMaxSize(),
                            isAtTop = currentTab.value == NavTab.LOCATION,
                        )
                    }
                    // AnimatedVisibility removes this content once its exit animation ends. Home
                    // is therefore disposed when hidden, unlike the location screen.
                    AnimatedVisibility(
                        visible = currentTab.value == NavTab.HOME,
                        modifier = Modifier.fillMaxSize(),
                        enter = fadeIn(),
                        exit = fadeOut(),
                    ) {
                        // An opaque background surface hides the location screen that stays
                        // composed below it.
                        Surface(
                            modifier = Modifier
                                .fillMaxSize()
                                .padding(top = paddingValues.calculateTopPadding()),
                            color = MaterialTheme.colorScheme.background,
                        ) {
                            // The toggle writes straight to AppPreferences, which is where
                            // serviceEnabled above is read from. The blacklist and whitelist
                            // actions open the overlay by setting mockMode.
                            HomeScreen(
                                serviceEnabled = serviceEnabled,
                                moduleActive = moduleActive,
                                onServiceToggle = { AppPreferences.updateServiceEnabled(it) },
                                onNavigateBlacklist = { mockMode.value = AppMockMode.BLACKLIST },
                                onNavigateWhitelist = { mockMode.value = AppMockMode.WHITELIST },
                            )
                        }
                    }
                    AnimatedVisibility(
                        visible = currentTab.value == NavTab.SETTINGS,
                        modifier = Modifier.fillMaxSize(),
                        enter = fadeIn(),
                        exit = fadeOut(),
                    ) {
                        // Uses the same opaque surface as home, so settings also covers the
                        // location screen.
                        Surface(
                            modifier = Modifier
                                .fillMaxSize()
                                .padding(top = paddingValues.calculateTopPadding()),
                            color = MaterialTheme.colorScheme.background,
                        ) {
                            SettingsScreen()
                        }
                    }
                }
            }
            // The lambda receives the full width, so the overlay slides in from the right edge and
            // back out to it.
            AnimatedVisibility(
                visible = mockMode.value != null,
                modifier = Modifier.fillMaxSize(),
                enter = slideInHorizontally { it } + fadeIn(),
                exit = slideOutHorizontally { it } + fadeOut(),
            ) {
                // Unwraps the nullable mode so AppSelectionScreen always receives a non-null
                // value.
                mockMode.value?.let { mode ->
                    AppSelectionScreen(mode = mode, onBack = { mockMode.value = null })
                }
            }
        }
    }

    // Placed after both branches, so the dialog draws over either the about page or the tabs.
    // Skipping a version stores its code, which later automatic checks compare against. Clearing
    // the state happens only through onDismiss.
    updateInfoToDisplay.value?.let { info ->
        UpdateDialog(
            info = info,
            onDismiss = { updateInfoToDisplay.value = null },
            onSkipVersion = { versionCode ->
                AppPreferences.updateSuppressedVersionCode(versionCode)
            }
        )
    }
}
