/*
 * Turns a per-item key function into a per-index one; the index must be within items.
 */
package com.cyrolix.openloc.ui.screens.apps

internal class ItemKeyAt<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
