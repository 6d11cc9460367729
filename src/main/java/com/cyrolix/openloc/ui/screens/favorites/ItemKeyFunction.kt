/*
 * Maps a lazy list index to its item's key; an index outside the list throws.
 */
package com.cyrolix.openloc.ui.screens.favorites

import com.cyrolix.openloc.data.model.FavoriteItem

internal class ItemKeyFunction(
	val key: (FavoriteItem) -> Any,
	val items: List<FavoriteItem>,
) : (Int) -> Any {
	override fun invoke(index: Int): Any {
		return key(items[index])
	}
}
