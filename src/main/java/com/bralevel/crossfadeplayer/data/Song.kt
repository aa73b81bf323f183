/*
 * Defines the Room row for one scanned audio file. Each row holds the file's location within a
 * user-added root folder, its tag metadata and duration, the modification time used to detect
 * changes when rescanning, and the user's favorite flag and play statistics.
 */
package com.bralevel.crossfadeplayer.data

import androidx.room.Entity
import androidx.room.Index

/**
 * Only uri is the primary key, so one content uri maps to one row even if another root folder also
 * contains it.
 */
@Entity(
    tableName = "songs",
    primaryKeys = ["uri"],
    indices = [
        Index(value = ["rootFolderUri"]),
        Index(value = ["categoryPath"]),
        Index(value = ["album", "artist"])
    ]
)
data class Song(
    // SAFから取得したUri (content://...)
    val uri: String,
    // ユーザーが追加したルートフォルダ (SAFのtree uri)
    val rootFolderUri: String,
    // ルートフォルダからの相対パス ("" = ルート直下)
    val categoryPath: String,
    val displayName: String,
    val title: String,
    val artist: String?,
    val album: String?,
    val genre: String?,
    val durationMs: Long,
    // SAF側のlastModified (スキャン時の差分検出に使う)
    val lastModified: Long,

    // お気に入りフラグ
    val isFavorite: Boolean = false,

    // 追加日時・再生回数・最終再生日時
    val addedAt: Long = 0L,
    val playCount: Int = 0,
    val lastPlayedAt: Long? = null
)
