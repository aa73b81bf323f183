/*
 * A named playlist, kept as an ordered list of song references.
 */
package com.bralevel.crossfadeplayer.data

data class BackupPlaylist(
    val name: String,
    val songs: List<BackupSongRef>
)
