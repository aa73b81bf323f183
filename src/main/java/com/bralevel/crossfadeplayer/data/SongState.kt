package com.bralevel.crossfadeplayer.data

/**
 * スキャン時の差分検出に使う、曲の一部カラムだけのプロジェクション。
 */
data class SongState(
    val uri: String,
    val lastModified: Long,
    val addedAt: Long,
    val isFavorite: Boolean,
    val playCount: Int,
    val lastPlayedAt: Long?
)
