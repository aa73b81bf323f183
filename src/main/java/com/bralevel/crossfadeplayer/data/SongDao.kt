/*
 * Gives Room access to the songs table. observeAll emits the whole table as a Flow, newest addedAt
 * first. A rescan reads SongState rows for one folder and writes with upsertAll. REPLACE deletes
 * and reinserts any row with the same uri, so favorite, addedAt and play stats survive only if the
 * caller copies them from SongState into the new Song. The other methods set or delete rows by
 * uri, folder or category path.
 */
package com.bralevel.crossfadeplayer.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface SongDao {

    // ---- 一覧取得 ----
    @Query("""
        SELECT * FROM songs
        ORDER BY addedAt DESC
    """)
    fun observeAll(): Flow<List<Song>>

    // ---- スキャン時の差分検出用 ----

    // 差分検出に必要なフィールドだけを引く
    @Query("""
        SELECT uri, lastModified, addedAt, isFavorite, playCount, lastPlayedAt
        FROM songs WHERE rootFolderUri = :rootFolderUri
    """)
    /**
     * The selected column names match SongState's properties, which is how Room maps them. They
     * bring back the lastModified value and user fields to keep.
     */
    suspend fun getKnownStateByFolder(rootFolderUri: String): List<SongState>

    // ---- 挿入／更新 ----
    // onConflict = REPLACE により、同じuriなら上書き
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(songs: List<Song>)

    @Query("UPDATE songs SET isFavorite = :isFavorite WHERE uri = :uri")
    suspend fun setFavorite(uri: String, isFavorite: Boolean)

    // 再生回数を1増やし、最終再生日時を更新する
    @Query("UPDATE songs SET playCount = playCount + 1, lastPlayedAt = :playedAt WHERE uri = :uri")
    suspend fun recordPlay(uri: String, playedAt: Long)

    /**
     * Unlike recordPlay, this writes absolute values; passing null clears lastPlayedAt.
     */
    @Query("UPDATE songs SET playCount = :playCount, lastPlayedAt = :lastPlayedAt WHERE uri = :uri")
    suspend fun setPlayStats(uri: String, playCount: Int, lastPlayedAt: Long?)

    /**
     * Room matches the row by its primary key uri, not by the other fields.
     */
    @Delete
    suspend fun delete(song: Song)

    @Query("DELETE FROM songs WHERE uri IN (:uris)")
    suspend fun deleteByUris(uris: List<String>)

    // ---- フォルダ追加／削除／更新 ----
    @Query("DELETE FROM songs WHERE rootFolderUri = :rootFolderUri")
    suspend fun deleteByFolder(rootFolderUri: String)

    @Query("SELECT * FROM songs WHERE rootFolderUri = :rootFolderUri")
    suspend fun getByFolder(rootFolderUri: String): List<Song>

    @Query("DELETE FROM songs")
    suspend fun deleteAll()

    /**
     * This has no rootFolderUri filter, so a path shared by several root folders deletes from all
     * of them. Passing "" removes every song directly under any root.
     */
    @Query("DELETE FROM songs WHERE categoryPath = :categoryPath")
    suspend fun deleteByCategoryPath(categoryPath: String)
}
