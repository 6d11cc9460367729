/*
 * Draws the settings list as one scrolling column of category headers and rows whose values are
 * read from AppPreferences on each composition. Each clickable row sets one remembered flag, and
 * the sheets and dialogs are drawn after the column while their flag is true. Language and theme
 * mode use OptionSheet, the provider and key rows reuse the search page's sheet and dialog, and
 * theme colour uses an inline dialog of swatches.
 */
package com.cyrolix.openloc.ui.screens.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.cyrolix.openloc.R
import com.cyrolix.openloc.data.preference.AppLanguage
import com.cyrolix.openloc.data.preference.AppPreferences
import com.cyrolix.openloc.data.preference.ThemeMode
import kotlinx.coroutines.launch

/**
 * The choices offered in the colour dialog, in display order.
 */
private val themeColors = listOf(
    Color(0xFF3F6FB5), Color(0xFF2E7D32), Color(0xFFC62828), Color(0xFFEF6C00), Color(0xFF6A1B9A), Color(0xFF00796B),
)

@Composable
fun SettingsScreen() {
    // Passed to closeLanguageSheet together with the chosen language.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val showLanguageSheet = remember { mutableStateOf(false) }
    val showThemeModeSheet = remember { mutableStateOf(false) }
    val showColorDialog = remember { mutableStateOf(false) }
    val showProviderSheet = remember { mutableStateOf(false) }
    val showKeyDialog = remember { mutableStateOf(false) }
    // Read once per composition and used for the provider label, the key row and the key dialog,
    // so all three agree.
    val provider = AppPreferences.searchProvider

    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        Category(R.string.settings_category_appearance)
        SettingItem(R.string.settings_theme_mode_title, stringResource(AppPreferences.themeMode.labelRes)) { showThemeModeSheet.value = true }
        SettingItem(R.string.settings_theme_color_title, null, trailing = { Swatch(AppPreferences.themeColor) }) { showColorDialog.value = true }
        Category(R.string.settings_category_language)
        SettingItem(R.string.settings_language_title, stringResource(AppPreferences.language.labelRes)) { showLanguageSheet.value = true }
        Category(R.string.settings_category_map_service)
        SettingItem(R.string.settings_search_provider_title, stringResource(provider.labelRes)) { showProviderSheet.value = true }
        // A provider that needs no key shows the free text; otherwise a blank saved key shows
        // empty and any other key shows configured.
        val keyValue = when {
            !provider.requiresKey -> R.string.settings_api_key_free_value
            AppPreferences.apiKey(provider).isBlank() -> R.string.settings_api_key_empty
            else -> R.string.settings_amap_key_configured
        }
        // The key row is clickable only when the provider needs a key; a null onClick leaves it as
        // plain text.
        SettingItem(R.string.settings_api_key_title, stringResource(keyValue), onClick = if (provider.requiresKey) {
            { showKeyDialog.value = true }
        } else null)
    }

    if (showLanguageSheet.value) {
        // Nothing is written here; the chosen language and the context go to closeLanguageSheet
        // along with the sheet state.
        OptionSheet(R.string.settings_language_sheet_title, AppLanguage.entries, AppPreferences.language, showLanguageSheet, { stringResource(it.labelRes) }) { state, language ->
            scope.launch { closeLanguageSheet(state, context, language, showLanguageSheet) }
        }
    }
    if (showThemeModeSheet.value) {
        // The mode is saved before the close starts, so the theme changes under the closing sheet.
        OptionSheet(R.string.settings_theme_mode_sheet_title, ThemeMode.entries, AppPreferences.themeMode, showThemeModeSheet, { stringResource(it.labelRes) }) { state, mode ->
            AppPreferences.updateThemeMode(mode)
            scope.launch { closeThemeModeSheet(state, showThemeModeSheet) }
        }
    }
    if (showProviderSheet.value) SearchProviderSheet(showProviderSheet)
    if (showKeyDialog.value) ApiKeyDialog(provider) { showKeyDialog.value = false }
    if (showColorDialog.value) {
        AlertDialog(
            onDismissRequest = { showColorDialog.value = false },
            title = { Text(stringResource(R.string.settings_theme_color_dialog_title)) },
            text = {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // A swatch tap passes its colour to SettingsScreenThemeColorSelected and
                    // closes the dialog; Cancel and dismissing close it with no change.
                    themeColors.forEach { color ->
                        Swatch(color, Modifier.clickable {
                            SettingsScreenThemeColorSelected(color)
                            showColorDialog.value = false
                        })
                    }
                }
            },
            confirmButton = {
                TextButton(onClick = { showColorDialog.value = false }) { Text(stringResource(R.string.action_cancel)) }
            },
        )
    }
}

@Composable
private fun Category(titleRes: Int) {
    Text(
        stringResource(titleRes),
        style = MaterialTheme.typography.labelLarge,
        color = MaterialTheme.colorScheme.primary,
        modifier = Modifier.padding(start = 16.dp, top = 20.dp, bottom = 4.dp),
    )
}

/**
 * A null value leaves no supporting line and a null onClick makes the row not clickable; onClick
 * has no default, so each caller must choose.
 */
@Composable
private fun SettingItem(
    titleRes: Int,
    value: String?,
    trailing: (@Composable () -> Unit)? = null,
    onClick: (() -> Unit)?,
) {
    ListItem(
        headlineContent = { Text(stringResource(titleRes)) },
        supportingContent = value?.let { { Text(it) } },
        trailingContent = trailing,
        modifier = if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier,
    )
}

/** A colour dot, described by its hex value. */
@Composable
private fun Swatch(color: Color, modifier: Modifier = Modifier) {
    // toArgb puts alpha in the top byte, and the mask keeps only the red, green and blue bytes, so
    // 0xFF112233 gives "#112233"; %06X keeps leading zeros.
    val hex = "#%06X".format(color.toArgb() and 0xFFFFFF)
    Box(
        modifier
            .size(36.dp)
            .background(color, CircleShape)
            .border(1.dp, MaterialTheme.colorScheme.outline, CircleShape)
            .semantics { contentDescription = hex },
    )
}
