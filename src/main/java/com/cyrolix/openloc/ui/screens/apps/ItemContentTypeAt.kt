/*
 * Turns a per-item content type function into a per-index one by reading items[index].
 */
package com.cyrolix.openloc.ui.screens.apps

internal class ItemContentTypeAt<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
