/*
 * Room access to the two queue tables. Headers come newest first and tracks come in position
 * order. No delete cascades, so callers clear a queue's tracks themselves.
 */
package com.bralevel.crossfadeplayer.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface SavedQueueDao {
    @Query("SELECT * FROM saved_queues ORDER BY createdAt DESC")
    fun observeQueues(): Flow<List<SavedQueue>>

    /**
     * Returns the generated row id, which the repository stamps onto each track.
     */
    @Insert
    suspend fun insertQueue(queue: SavedQueue): Long

    @Insert
    suspend fun insertTracks(tracks: List<SavedQueueTrack>)

    @Query("SELECT * FROM saved_queue_tracks WHERE queueId = :queueId ORDER BY position")
    suspend fun getTracks(queueId: Long): List<SavedQueueTrack>

    @Query("DELETE FROM saved_queue_tracks WHERE queueId = :id")
    suspend fun deleteTracksForQueue(id: Long)

    @Query("DELETE FROM saved_queues WHERE id = :id")
    suspend fun deleteQueue(id: Long)

    @Query("DELETE FROM saved_queue_tracks")
    suspend fun deleteAllTracks()

    @Query("DELETE FROM saved_queues")
    suspend fun deleteAllQueues()

    /**
     * Uses the same createdAt order as observeQueues, so trimming keeps the queues listed first.
     */
    @Query("SELECT id FROM saved_queues ORDER BY createdAt DESC")
    suspend fun getAllIdsNewestFirst(): List<Long>
}
