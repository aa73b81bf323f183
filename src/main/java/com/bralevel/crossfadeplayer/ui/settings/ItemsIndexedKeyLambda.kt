package com.bralevel.crossfadeplayer.ui.settings

/**
 * Maps an item index to the key built from the index and its item.
 */
class ItemsIndexedKeyLambda<T>(
    internal val key: (Int, T) -> Any?,
    internal val items: List<T>
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        // Throws IndexOutOfBoundsException when index is outside items.
        return key(index, items[index])
    }
}
