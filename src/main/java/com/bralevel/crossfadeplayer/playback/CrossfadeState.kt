/*
 * Immutable playback snapshot; defaults mean no track, paused, zero position and queueIndex -1.
 */
package com.bralevel.crossfadeplayer.playback

data class CrossfadeState(
    val current: PlaybackTrack? = null,
    val isPlaying: Boolean = false,
    val positionMs: Long = 0L,
    val durationMs: Long = 0L,
    val queueIndex: Int = -1
)
