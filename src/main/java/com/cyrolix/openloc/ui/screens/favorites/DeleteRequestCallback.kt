/*
 * Publishes its item as the pending deletion by writing it into the shared nullable state when
 * invoked.
 */
package com.cyrolix.openloc.ui.screens.favorites

import androidx.compose.runtime.MutableState

import com.cyrolix.openloc.data.model.FavoriteItem

internal class DeleteRequestCallback(
	val item: FavoriteItem,
	val itemToDeleteState: MutableState<FavoriteItem?>,
) : () -> Unit {
	override fun invoke() {
		itemToDeleteState.value = item
	}
}
