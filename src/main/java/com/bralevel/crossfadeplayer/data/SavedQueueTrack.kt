/*
 * Room row for one track of a saved queue. queueId plus position is the key, and the queueId index
 * serves per-queue reads and deletes.
 */
package com.bralevel.crossfadeplayer.data

import androidx.room.Entity
import androidx.room.Index

@Entity(
    tableName = "saved_queue_tracks",
    primaryKeys = ["queueId", "position"],
    indices = [Index("queueId")]
)
data class SavedQueueTrack(
    val queueId: Long,
    val position: Int,
    val uri: String,
    val title: String,
    val artist: String?,
    val durationMs: Long
)
