/*
 * Pairs a song reference with its play count and optional last-played time.
 */
package com.bralevel.crossfadeplayer.data

data class BackupPlayStat(
    val song: BackupSongRef,
    val playCount: Int,
    val lastPlayedAt: Long?
)
