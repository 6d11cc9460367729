/*
 * Passes each vertical drag delta to the state, which may reorder items.
 */
package com.cyrolix.openloc.ui.screens.favorites

internal class DragDeltaCallback(
	val dragDropState: FavoriteDragDropState,
) : (Float) -> Unit {
	override fun invoke(deltaY: Float) {
		dragDropState.onDrag(deltaY)
	}
}
