/*
 * Room row for one saved queue's header; an id of 0 lets Room assign the key that insertQueue
 * returns.
 */
package com.bralevel.crossfadeplayer.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "saved_queues")
data class SavedQueue(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    val createdAt: Long,
    val currentIndex: Int,
    val positionMs: Long,
    val trackCount: Int
)
