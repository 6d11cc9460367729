package com.cyrolix.openloc.ui.screens.favorites

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.cyrolix.openloc.data.model.FavoriteItem

/**
 * Drag state for reordering favorites. Items are found by id in getItems() and by key in the list
 * layout, so LazyColumn keys must equal item ids.
 */
internal class FavoriteDragDropState(
    val lazyListState: LazyListState,
    val getItems: () -> List<FavoriteItem>,
    val onMove: (fromIndex: Int, toIndex: Int) -> Unit
) {
    var draggingItemId by mutableStateOf<String?>(null)
    var dragDeltaY by mutableStateOf(0f)

    fun onDragStart(id: String) {
        draggingItemId = id
        dragDeltaY = 0f
    }

    fun onDrag(deltaY: Float) {
        // Ignored when no drag is active.
        val currentId = draggingItemId ?: return
        dragDeltaY += deltaY

        // Find current position in full items list
        val items = getItems()
        val fromIndex = items.indexOfFirst { it.id == currentId }
        if (fromIndex == -1) return

        // Find the dragged item and its center in LazyColumn coordinates
        val layoutInfo = lazyListState.layoutInfo
        // Nothing moves while the dragged item is scrolled out of view.
        val draggingInfo = layoutInfo.visibleItemsInfo.find { it.key == currentId } ?: return
        // Example: offset 200, size 80, accumulated delta 50 gives a center of 290.
        val draggingCenter = draggingInfo.offset + draggingInfo.size / 2 + dragDeltaY

        val targetInfo = layoutInfo.visibleItemsInfo.find { item ->
            item.key != currentId &&
                draggingCenter.toFloat() in item.offset.toFloat()..(item.offset + item.size).toFloat()
        } ?: return

        val toIndex = items.indexOfFirst { it.id == targetInfo.key }
        // A move happens only when the center is over a different item.
        if (toIndex == -1 || toIndex == fromIndex) return

        // Perform the reorder
        onMove(fromIndex, toIndex)

        // Compensate: the dragged item moves from draggingInfo.offset to targetInfo.offset,
        // so adjust dragDeltaY to keep the finger anchored to the correct position.
        dragDeltaY += draggingInfo.offset - targetInfo.offset
    }

    fun onDragEnd() {
        draggingItemId = null
        dragDeltaY = 0f
    }

    /**
     * Resets the same way as onDragEnd; moves already applied through onMove stay.
     */
    fun onDragCancel() {
        draggingItemId = null
        dragDeltaY = 0f
    }
}
