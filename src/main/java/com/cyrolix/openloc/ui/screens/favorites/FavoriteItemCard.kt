/*
 * Draws one saved place as a card with an optional drag handle, its name, address and coordinates,
 * and a delete button. The card holds no drag state: the caller passes whether it is being dragged
 * and by how much. The card only draws that offset and reports drag events back. FavoriteItemCard
 * reaches the composable lambda with the caller's Composer and zero change flags.
 */
package com.cyrolix.openloc.ui.screens.favorites

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.DragHandle
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.cyrolix.openloc.data.model.FavoriteItem
import com.cyrolix.openloc.R
import java.util.Locale

/** Plain-code entry to the favourite's card for FavoriteItemsContent, which holds the Composer. */
internal fun FavoriteItemCard(
    item: FavoriteItem,
    isDragging: Boolean,
    dragOffset: Float,
    enableDrag: Boolean,
    onDragStart: () -> Unit,
    onDrag: (Float) -> Unit,
    onDragEnd: () -> Unit,
    onDragCancel: () -> Unit,
    onClick: () -> Unit,
    onDeleteRequest: () -> Unit,
    modifier: Modifier,
    composer: Composer,
) {
    (favoriteItemCard as ComposableLambda).invoke(
        item, isDragging, dragOffset, enableDrag, onDragStart, onDrag, onDragEnd, onDragCancel, onClick, onDeleteRequest, modifier,
        composer, 0, 0,
    )
}

/**
 * The callbacks are wrapped in rememberUpdatedState and the handler is remembered once. The
 * pointerInput block is keyed on Unit and never restarted, so this lets it still call the latest
 * callbacks after the caller passes new ones. While dragging, zIndex draws the card above its
 * neighbours, graphicsLayer shifts it by dragOffset without a new layout, and the elevation rises
 * from 1 dp to 8 dp.
 */
private val favoriteItemCard: @Composable (
    FavoriteItem, Boolean, Float, Boolean, () -> Unit, (Float) -> Unit, () -> Unit, () -> Unit, () -> Unit, () -> Unit, Modifier,
) -> Unit = { item, isDragging, dragOffset, enableDrag, onDragStart, onDrag, onDragEnd, onDragCancel, onClick, onDeleteRequest, modifier ->
    val dragStart = rememberUpdatedState(onDragStart)
    val dragEnd = rememberUpdatedState(onDragEnd)
    val dragCancel = rememberUpdatedState(onDragCancel)
    val drag = rememberUpdatedState(onDrag)
    val dragHandler = remember { FavoriteItemCardDragHandler(dragStart, dragEnd, dragCancel, drag) }
    Card(
        onClick = onClick,
        modifier = modifier
            .zIndex(if (isDragging) 1f else 0f)
            .graphicsLayer { translationY = dragOffset }
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 4.dp),
        elevation = CardDefaults.cardElevation(defaultElevation = if (isDragging) 8.dp else 1.dp),
    ) {
        Row(Modifier.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // Drags start only from the handle, and the handle is left out when enableDrag is
            // false, so the rest of the card still takes clicks.
            if (enableDrag) {
                Icon(
                    Icons.Default.DragHandle,
                    contentDescription = stringResource(R.string.favorite_drag_handle),
                    modifier = Modifier.pointerInput(Unit, dragHandler).padding(8.dp),
                )
            }
            Column(Modifier.weight(1f).padding(horizontal = 8.dp)) {
                Text(item.name, style = MaterialTheme.typography.titleMedium)
                // A blank address adds no line, as with the empty string that init reads for a
                // missing address.
                if (item.address.isNotBlank()) Text(item.address, style = MaterialTheme.typography.bodySmall)
                // Locale.ROOT keeps a dot as the decimal mark in any app language; six places
                // give, e.g., 31.230000, 121.470000.
                Text(
                    String.format(Locale.ROOT, "%.6f, %.6f", item.latitude, item.longitude),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // Only reports the request; the caller decides whether and how the favourite is
            // removed.
            IconButton(onClick = onDeleteRequest) {
                Icon(Icons.Default.Delete, contentDescription = stringResource(R.string.favorite_delete))
            }
        }
    }
}
