package com.bralevel.crossfadeplayer.ui.library

import kotlin.jvm.internal.Lambda

/**
 * Maps an index to its item's content type, which may be null.
 */
class LibraryItemContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) : Lambda<Any?>(1), (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return this@LibraryItemContentType.contentType(this@LibraryItemContentType.items.get(index))
    }
}
