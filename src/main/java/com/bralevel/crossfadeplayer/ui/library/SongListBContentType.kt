package com.bralevel.crossfadeplayer.ui.library

class SongListBContentType(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : Function1<Int, Any?> {
    /**
     * The content type may be null, unlike the key from SongListBKey.
     */
    override fun invoke(index: Int) = contentType(items[index])
}
