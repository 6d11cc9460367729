/*
 * Returning null for every element gives all elements the same content type.
 */
package com.cyrolix.openloc.ui.screens.favorites

/** 对任何元素都返回 null。 */
internal object NullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
