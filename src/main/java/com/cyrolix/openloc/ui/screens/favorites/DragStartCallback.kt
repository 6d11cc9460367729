/*
 * Marks its item's id as dragging in the state and resets the accumulated offset to zero.
 */
package com.cyrolix.openloc.ui.screens.favorites

import com.cyrolix.openloc.data.model.FavoriteItem

internal class DragStartCallback(
	val dragDropState: FavoriteDragDropState,
	val item: FavoriteItem,
) : () -> Unit {
	override fun invoke() {
		dragDropState.onDragStart(item.id)
	}
}
