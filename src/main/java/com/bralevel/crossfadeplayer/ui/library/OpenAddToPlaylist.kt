/*
 * Callback that stores this song in the add-to-playlist state, so readers of that state see it.
 */
package com.bralevel.crossfadeplayer.ui.library

import androidx.compose.runtime.MutableState
import com.bralevel.crossfadeplayer.data.Song

internal class OpenAddToPlaylist(
    private val song: Song,
    private val addToPlaylistSongState: MutableState<Song>
) : () -> Unit {
    override fun invoke() {
        addToPlaylistSongState.value = song
    }
}
