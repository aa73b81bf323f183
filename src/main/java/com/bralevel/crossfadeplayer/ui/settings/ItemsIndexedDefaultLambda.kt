package com.bralevel.crossfadeplayer.ui.settings

/**
 * Default content type for an indexed item: looks the item up and gives null.
 */
class ItemsIndexedDefaultLambda(
    internal val items: List<*>
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        // The result is discarded, but an out-of-range index still throws here.
        items[index]
        return null
    }
}
