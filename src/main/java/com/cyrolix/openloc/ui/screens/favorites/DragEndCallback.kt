/*
 * Forwards a finished drag to the state, clearing the dragged id and offset.
 */
package com.cyrolix.openloc.ui.screens.favorites

internal class DragEndCallback(
	val dragDropState: FavoriteDragDropState,
) : () -> Unit {
	override fun invoke() {
		dragDropState.onDragEnd()
	}
}
