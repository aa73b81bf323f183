/*
 * Renames a song's file and rescans the whole library only if the rename succeeded; onDone
 * receives the rename result either way.
 */
package com.bralevel.crossfadeplayer.ui.library

import android.content.Context

import com.bralevel.crossfadeplayer.data.Song
import com.bralevel.crossfadeplayer.data.renameSongFile

internal suspend fun LibraryViewModel.renameSongFileAndRescan(context: Context, song: Song, newName: String, onDone: (Boolean) -> Unit) {
    val ok = renameSongFile(context, song.uri, newName)
    if (ok) {
        rescanAll()
    }
    onDone(ok)
}
