package com.bralevel.crossfadeplayer.ui.library

import kotlin.jvm.internal.Lambda

/**
 * Maps an index to the key of the item there. Out-of-range indices throw.
 */
class LibraryItemKey(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : Lambda<Any>(1), (Int) -> Any {
    override fun invoke(index: Int): Any {
        return this@LibraryItemKey.key(this@LibraryItemKey.items.get(index))
    }
}
