/*
 * Binds one item to the selection handler, so the card's click needs no arguments.
 */
package com.cyrolix.openloc.ui.screens.favorites

import com.cyrolix.openloc.data.model.FavoriteItem

internal class SelectFavoriteCallback(
	val onSelectFavorite: (FavoriteItem) -> Unit,
	val item: FavoriteItem,
) : () -> Unit {
	override fun invoke() {
		onSelectFavorite(item)
	}
}
