/*
 * Deletes a song's file and removes its library entry by URI only if that succeeded; onDone
 * receives the same success flag either way.
 */
package com.bralevel.crossfadeplayer.ui.library

import android.content.Context

import com.bralevel.crossfadeplayer.data.Song
import com.bralevel.crossfadeplayer.data.deleteSongFile

internal suspend fun LibraryViewModel.deleteSongFileAndEntry(context: Context, song: Song, onDone: (Boolean) -> Unit) {
    val ok = deleteSongFile(context, song.uri)
    if (ok) {
        repository.deleteSongByUri(song.uri)
    }
    onDone(ok)
}
