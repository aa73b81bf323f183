/*
 * Maps a list index to the key computed from that entry.
 */
package com.bralevel.crossfadeplayer.ui.library

class SongListKey(private val key: (Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
