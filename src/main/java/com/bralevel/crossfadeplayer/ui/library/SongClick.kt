package com.bralevel.crossfadeplayer.ui.library

import com.bralevel.crossfadeplayer.data.Song

// Click handler class for selecting a song
class SongClick(private val onSongClick: (List<Song>, Int) -> Unit, private val groupSongs: List<Song>, private val song: Song) : () -> Unit {
    /**
     * indexOf gives the first equal song's position, or -1 if the song is absent.
     */
    override fun invoke() = onSongClick(groupSongs, groupSongs.indexOf(song))
}
