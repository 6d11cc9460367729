/*
 * Reads each State's value when an event arrives instead of capturing the lambdas, so this
 * handler, installed once, still calls callbacks that were replaced after recomposition. Only the
 * vertical component of each drag amount reaches onDrag; horizontal movement is consumed and
 * dropped.
 */
package com.cyrolix.openloc.ui.screens.favorites

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * 拖拽手势处理：将手势事件转发给各 State 中当前的回调，
 * 移动事件会先被消费，再把纵向位移传给 onDrag。
 */
internal class FavoriteItemCardDragHandler(
	val currentOnDragStart: State<() -> Unit>,
	val currentOnDragEnd: State<() -> Unit>,
	val currentOnDragCancel: State<() -> Unit>,
	val currentOnDrag: State<(Float) -> Unit>,
) : PointerInputEventHandler {
	override suspend fun PointerInputScope.invoke() {
		detectDragGestures(
			onDragStart = { currentOnDragStart.value() },
			onDragEnd = { currentOnDragEnd.value() },
			onDragCancel = { currentOnDragCancel.value() },
			onDrag = { change, dragAmount ->
				change.consume()
				currentOnDrag.value(dragAmount.y)
			},
		)
	}
}
