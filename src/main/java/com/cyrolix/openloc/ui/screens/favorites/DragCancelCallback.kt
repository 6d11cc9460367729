/*
 * Forwards drag cancellation to the state, clearing the dragged id and offset.
 */
package com.cyrolix.openloc.ui.screens.favorites

internal class DragCancelCallback(
	val dragDropState: FavoriteDragDropState,
) : () -> Unit {
	override fun invoke() {
		dragDropState.onDragCancel()
	}
}
