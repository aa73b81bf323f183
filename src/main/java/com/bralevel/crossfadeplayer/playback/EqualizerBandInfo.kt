/*
 * Equalizer band centre frequencies in Hz plus the level range shared by every band.
 */
package com.bralevel.crossfadeplayer.playback

data class EqualizerBandInfo(
    val centerFreqsHz: List<Int>,
    val minLevel: Int,
    val maxLevel: Int
)
