/*
 * Returns null for every item, so all items report the same content type.
 */
package com.bralevel.crossfadeplayer.ui.library

/**
 * Gives every item a null content type. As an object, one instance is shared.
 */
object LibraryItemDefaultContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
