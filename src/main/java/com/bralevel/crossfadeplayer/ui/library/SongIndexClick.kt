/*
 * Callback that finds the song's position in the full list by URI and reports it.
 */
package com.bralevel.crossfadeplayer.ui.library

import com.bralevel.crossfadeplayer.data.Song

internal class SongIndexClick(
    private val songs: List<Song>,
    private val onSongClick: (Int) -> Unit,
    private val song: Song
) : () -> Unit {
    override fun invoke() {
        // The first song with the same uri wins, and if none matches, -1 is passed on unchanged.
        val globalIndex = songs.indexOfFirst { item -> item.uri == song.uri }
        onSongClick(globalIndex)
    }
}
