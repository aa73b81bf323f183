/*
 * Callback that stores this song in the file-operations state, replacing any earlier song.
 */
package com.bralevel.crossfadeplayer.ui.library

import androidx.compose.runtime.MutableState
import com.bralevel.crossfadeplayer.data.Song

internal class OpenFileOps(
    private val song: Song,
    private val fileOpsSongState: MutableState<Song>
) : () -> Unit {
    override fun invoke() {
        fileOpsSongState.value = song
    }
}
