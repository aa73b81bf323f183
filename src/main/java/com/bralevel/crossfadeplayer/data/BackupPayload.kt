/*
 * Holds everything a backup carries: playlists, favorites, play statistics and presets, plus the
 * crossfade, lyrics-size, hearing-mode and active-preset settings.
 */
package com.bralevel.crossfadeplayer.data

data class BackupPayload(
    val exportedAt: Long,
    val playlists: List<BackupPlaylist>,
    val favorites: List<BackupSongRef>,
    val playStats: List<BackupPlayStat>,
    val hearingSensitivityModeEnabled: Boolean,
    val activePresetName: String?,
    val crossfadeDurationMs: Long,
    val presets: List<BackupPreset>,
    val lyricsFontSizeSp: Int
)
