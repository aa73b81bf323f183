/*
 * One timed lyric line: start in milliseconds, optional part label, and text.
 */
package com.bralevel.crossfadeplayer.data

data class LyricLine(
    val timeMs: Long,
    /** パートの見出し。パートなしの行は null */
    val partLabel: String?,
    val text: String,
)
