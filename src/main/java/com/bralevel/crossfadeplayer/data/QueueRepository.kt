/*
 * Saves playback queues through the Room DAO. A save writes the header row first, then its tracks
 * under the new id, then trims older queues. Deletes always remove tracks before their header.
 */
package com.bralevel.crossfadeplayer.data

import android.content.Context
import kotlinx.coroutines.flow.Flow

private const val MAX_SAVED_QUEUES = 20

class QueueRepository(context: Context) {
    private val dao = AppDatabase.get(context).savedQueueDao()

    fun observeQueues(): Flow<List<SavedQueue>> = dao.observeQueues()

    suspend fun getTracks(queueId: Long): List<SavedQueueTrack> = dao.getTracks(queueId)

    suspend fun saveQueue(
        name: String,
        tracks: List<SavedQueueTrack>,
        currentIndex: Int,
        positionMs: Long
    ) {
        // An empty track list writes nothing, so no header with a trackCount of zero is stored.
        if (tracks.isEmpty()) return

        val queueId = dao.insertQueue(
            SavedQueue(
                name = name,
                createdAt = System.currentTimeMillis(),
                currentIndex = currentIndex,
                positionMs = positionMs,
                trackCount = tracks.size
            )
        )
        // Each track gets the generated id here, whatever queueId it carried, so positions must
        // differ within the list to fit the composite key.
        dao.insertTracks(tracks.map { it.copy(queueId = queueId) })

        // Keep only the newest queues; drop the rest together with their tracks.
        val ids = dao.getAllIdsNewestFirst()
        // With 23 queues stored, drop(20) leaves the three oldest ids to delete.
        ids.drop(MAX_SAVED_QUEUES).forEach { oldId ->
            dao.deleteTracksForQueue(oldId)
            dao.deleteQueue(oldId)
        }
    }

    suspend fun deleteQueue(id: Long) {
        dao.deleteTracksForQueue(id)
        dao.deleteQueue(id)
    }

    suspend fun deleteAllQueues() {
        dao.deleteAllTracks()
        dao.deleteAllQueues()
    }
}
