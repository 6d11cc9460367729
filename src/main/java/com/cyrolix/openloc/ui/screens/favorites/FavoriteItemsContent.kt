/*
 * Composes one favorites row per index from the shared drag state. Only the row whose id matches
 * the dragging id gets the accumulated offset and no placement animation. Dragging is offered only
 * while the search query is blank.
 */
package com.cyrolix.openloc.ui.screens.favorites

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.cache
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier

import com.cyrolix.openloc.data.model.FavoriteItem

/**
 * 收藏列表中单个条目的内容：按拖拽状态绘制 FavoriteItemCard，
 * 各回调按其依赖缓存在组合中。
 */
internal class FavoriteItemsContent(
	val items: List<FavoriteItem>,
	val dragDropState: FavoriteDragDropState,
	val onSelectFavorite: (FavoriteItem) -> Unit,
	val searchQueryState: MutableState<String>,
	val itemToDeleteState: MutableState<FavoriteItem?>,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
	override fun invoke(
		itemScope: LazyItemScope,
		index: Int,
		composer: Composer,
		changed: Int,
	) {
		// Change flags come from the caller where it set them; otherwise the composer is asked
		// whether the scope and index changed, and shouldExecute then decides whether to skip this
		// group.
		var dirty = changed
		if ((changed and 0b0110) == 0) {
			dirty = dirty or if (composer.changed(itemScope)) 0b0100 else 0b0010
		}
		if ((changed and 0b00110000) == 0) {
			dirty = dirty or if (composer.changed(index)) 0b00100000 else 0b00010000
		}
		if (composer.shouldExecute((dirty and 0b10010011) != 0b10010010, dirty and 0x1)) {
			if (isTraceInProgress()) {
				traceEventStart(
					802480018,
					dirty,
					-1,
					"androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)",
				)
			}

			// Indexes the list captured at construction, so that list must hold at least as many
			// items as the lazy list reports.
			val item = items[index]
			composer.startReplaceGroup(-2064347714)
			val isDragging = dragDropState.draggingItemId == item.id
			val dragOffset = if (isDragging) dragDropState.dragDeltaY else 0f

			FavoriteItemCard(
				item = item,
				isDragging = isDragging,
				dragOffset = dragOffset,
				enableDrag = searchQueryState.value.isBlank(),
				onDragStart = composer.cache(composer.changed(dragDropState) or composer.changed(item)) {
					DragStartCallback(dragDropState, item)
				},
				onDrag = composer.cache(composer.changed(dragDropState)) {
					DragDeltaCallback(dragDropState)
				},
				onDragEnd = composer.cache(composer.changed(dragDropState)) {
					DragEndCallback(dragDropState)
				},
				onDragCancel = composer.cache(composer.changed(dragDropState)) {
					DragCancelCallback(dragDropState)
				},
				onClick = composer.cache(composer.changed(onSelectFavorite) or composer.changed(item)) {
					SelectFavoriteCallback(onSelectFavorite, item)
				},
				onDeleteRequest = composer.cache(composer.changed(item)) {
					// Keyed only on the item, so the deletion state it captures is the one present
					// when this callback was first cached.
					DeleteRequestCallback(item, itemToDeleteState)
				},
				modifier = if (isDragging) {
					// The dragged row skips animateItem, so reorders don't animate it while the
					// drag offset keeps it under the finger.
					Modifier
				} else {
					with(itemScope) { Modifier.animateItem() }
				},
				composer = composer,
			)
			composer.endReplaceGroup()
			if (isTraceInProgress()) {
				traceEventEnd()
			}
		} else {
			// Nothing relevant changed, so the group's previous output is kept.
			composer.skipToGroupEnd()
		}
	}
}
