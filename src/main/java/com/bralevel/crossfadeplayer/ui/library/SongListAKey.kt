package com.bralevel.crossfadeplayer.ui.library

class SongListAKey(private val key: (Any?) -> Any, private val items: List<Any?>) : Function1<Int, Any> {
    /**
     * Index must lie within items, and the key function cannot return null.
     */
    override fun invoke(index: Int) = key(items[index])
}
