package com.bralevel.crossfadeplayer.ui.library

class SongListAContentType(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : Function1<Int, Any?> {
    /**
     * Unlike the key, the content type may be null for an item.
     */
    override fun invoke(index: Int) = contentType(items[index])
}
