/*
 * Provides reusable Compose fragments: icons, button contents, text labels, a search hint and a
 * banner. Each is a composable lambda held in a field of a singleton object. Each lambda calls
 * stringResource and reads MaterialTheme when it is composed, so the text and colours follow the
 * locale and theme in effect where it is invoked. Lambdas with a RowScope receiver can only be
 * invoked inside a Row scope, such as a Button content slot. The others fit plain `() -> Unit`
 * slots. The fields are vars marked @JvmField, so any code can swap a fragment, and every later
 * read of that field gets the replacement.
 */
package com.cyrolix.openloc.ui.screens.location

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.DeleteOutline
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Key
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.MyLocation
import androidx.compose.material.icons.filled.Public
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.cyrolix.openloc.R

object LocationParts {
    /**
     * A mutable field exposed directly to Java, not through a getter. Assigning a new lambda
     * changes what all later readers compose. The 22.dp size matches favoritesIcon, so the two
     * icons line up side by side.
     */
    @JvmField
    var resetLocationIcon: @Composable () -> Unit = @Composable {
        Icon(
            imageVector = Icons.Default.MyLocation,
            contentDescription = stringResource(R.string.location_reset_current),
            modifier = Modifier.size(22.dp),
        )
    }

    @JvmField
    var favoritesIcon: @Composable () -> Unit = @Composable {
        Icon(
            imageVector = Icons.Default.Bookmark,
            contentDescription = stringResource(R.string.favorites_title),
            modifier = Modifier.size(22.dp),
        )
    }

    /**
     * Must be invoked inside a RowScope, for example as Button content. The icon's null
     * contentDescription leaves the Text as the only label announced for the button.
     */
    @JvmField
    var copyCoordsButtonContent: @Composable RowScope.() -> Unit = @Composable {
        Icon(
            imageVector = Icons.Default.ContentCopy,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
        )
        Spacer(Modifier.width(6.dp))
        Text(
            stringResource(R.string.location_copy_coords),
            style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.SemiBold),
        )
    }

    @JvmField
    var searchBackIcon: @Composable () -> Unit = @Composable {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = stringResource(R.string.location_search_back),
            tint = MaterialTheme.colorScheme.onSurface,
        )
    }

    /**
     * Uses onSurfaceVariant, a lower-emphasis colour than the onSurface used by searchBackIcon.
     * This marks it as a hint rather than entered text.
     */
    @JvmField
    var searchHint: @Composable () -> Unit = @Composable {
        Text(
            stringResource(R.string.location_search_hint),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
    }

    @JvmField
    var searchClearIcon: @Composable () -> Unit = @Composable {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = stringResource(R.string.location_search_clear),
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }

    /**
     * Builds its own Row, so unlike the RowScope fields it can go into any plain slot. Its padding
     * is internal, so the container around it only supplies the background and shape.
     */
    @JvmField
    var noApiKeyBanner: @Composable () -> Unit = @Composable {
        Row(
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                imageVector = Icons.Default.Key,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = MaterialTheme.colorScheme.primary,
            )
            Spacer(Modifier.width(10.dp))
            // weight(1f) measures the icon, spacers and action text first, then gives this
            // description all the remaining width. A long translation therefore wraps here, and
            // the action label is never squeezed.
            Text(
                stringResource(R.string.search_no_api_key_desc_dynamic),
                modifier = Modifier.weight(1f),
                color = MaterialTheme.colorScheme.onPrimaryContainer,
                style = MaterialTheme.typography.bodySmall,
            )
            Spacer(Modifier.width(8.dp))
            // Styled only as a link-like label. Nothing here attaches a click handler, so any tap
            // response must come from the banner's container.
            Text(
                stringResource(R.string.search_configure_key_button),
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.Bold),
            )
        }
    }

    /**
     * Uses a 4.dp gap, where the other icon-plus-text button contents use 6.dp.
     */
    @JvmField
    var clearHistoryButtonContent: @Composable RowScope.() -> Unit = @Composable {
        Icon(
            imageVector = Icons.Default.DeleteOutline,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
        )
        Spacer(Modifier.width(4.dp))
        Text(
            stringResource(R.string.location_search_clear_history),
            style = MaterialTheme.typography.labelMedium,
        )
    }

    /**
     * Has no size modifier, so Icon falls back to its default 24.dp. That is larger than the 16.dp
     * removeHistoryIcon.
     */
    @JvmField
    var historyIcon: @Composable () -> Unit = @Composable {
        Icon(
            imageVector = Icons.Default.History,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }

    /**
     * Tinted with outline to keep the remove action visually quieter than the history entry it
     * sits beside.
     */
    @JvmField
    var removeHistoryIcon: @Composable () -> Unit = @Composable {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = MaterialTheme.colorScheme.outline,
        )
    }

    /**
     * The Text sets no style, so it takes the text style its enclosing button provides.
     * copyCoordsButtonContent, by contrast, sets labelMedium explicitly.
     */
    @JvmField
    var configureKeyButtonContent: @Composable RowScope.() -> Unit = @Composable {
        Icon(
            imageVector = Icons.Default.Key,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
        )
        Spacer(Modifier.width(6.dp))
        Text(stringResource(R.string.search_configure_key_button))
    }

    @JvmField
    var switchProviderButtonContent: @Composable RowScope.() -> Unit = @Composable {
        Icon(
            imageVector = Icons.Default.Public,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
        )
        Spacer(Modifier.width(6.dp))
        Text(stringResource(R.string.search_switch_provider_button))
    }

    /**
     * A text-only label typed with a RowScope receiver, so it can be passed straight to a button's
     * content parameter without wrapping.
     */
    @JvmField
    var editKeyButtonLabel: @Composable RowScope.() -> Unit = @Composable {
        Text(stringResource(R.string.search_edit_key_button))
    }

    /**
     * Uses the same string as switchProviderButtonContent but drops the icon, for places where
     * only text fits.
     */
    @JvmField
    var switchProviderButtonLabel: @Composable RowScope.() -> Unit = @Composable {
        Text(stringResource(R.string.search_switch_provider_button))
    }

    @JvmField
    var searchResultIcon: @Composable () -> Unit = @Composable {
        Icon(
            imageVector = Icons.Default.LocationOn,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.primary,
        )
    }

    @JvmField
    var saveKeyButtonLabel: @Composable RowScope.() -> Unit = @Composable {
        Text(stringResource(R.string.settings_amap_key_save))
    }

    /**
     * The explicit error colour overrides the content colour the button would otherwise apply.
     * This sets the clear action apart from save and cancel.
     */
    @JvmField
    var clearKeyButtonLabel: @Composable RowScope.() -> Unit = @Composable {
        Text(
            text = stringResource(R.string.settings_amap_key_clear),
            color = MaterialTheme.colorScheme.error,
        )
    }

    @JvmField
    var cancelButtonLabel: @Composable RowScope.() -> Unit = @Composable {
        Text(stringResource(R.string.action_cancel))
    }

    @JvmField
    var apiKeyPlaceholder: @Composable () -> Unit = @Composable {
        Text(
            stringResource(R.string.settings_api_key_placeholder),
            style = MaterialTheme.typography.bodyMedium,
        )
    }

    /**
     * Has a null contentDescription. A clickable wrapping this icon needs its own semantics label
     * if it should be announced.
     */
    @JvmField
    var clearKeyFieldIcon: @Composable () -> Unit = @Composable {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )
    }

    /**
     * labelMedium gives this label a smaller style than the default used by the save and cancel
     * labels beside it.
     */
    @JvmField
    var testKeyButtonLabel: @Composable RowScope.() -> Unit = @Composable {
        Text(
            text = stringResource(R.string.settings_api_key_test),
            style = MaterialTheme.typography.labelMedium,
        )
    }
}
