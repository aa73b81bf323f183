package com.bralevel.crossfadeplayer.playback

/**
 * artist may be null; uri stays a plain String, not a parsed Uri.
 */
data class PlaybackTrack(
    val uri: String,
    val title: String,
    val artist: String?,
    val durationMs: Long
)
