package com.bralevel.crossfadeplayer.ui.library

class SongListContentType(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    /**
     * The content type may be null, unlike the key from SongListKey.
     */
    override fun invoke(index: Int) = contentType(items[index])
}
