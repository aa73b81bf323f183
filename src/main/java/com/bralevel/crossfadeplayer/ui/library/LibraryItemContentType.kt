/*
 * Turns a content-type function for each item into one keyed by index, by looking up the item in
 * the list.
 */
package com.bralevel.crossfadeplayer.ui.library

class LibraryItemContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
