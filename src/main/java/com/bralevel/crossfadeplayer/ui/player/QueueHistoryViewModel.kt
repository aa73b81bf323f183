/*
 * Exposes the saved-queue history from the repository as a StateFlow and forwards delete and save
 * requests to it in viewModelScope, so they run without blocking the caller. Saving first converts
 * playback tracks into saved-track rows.
 */
package com.bralevel.crossfadeplayer.ui.player

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import com.bralevel.crossfadeplayer.CrossfadePlayerApp
import com.bralevel.crossfadeplayer.data.QueueRepository
import com.bralevel.crossfadeplayer.data.SavedQueue
import com.bralevel.crossfadeplayer.data.SavedQueueTrack
import com.bralevel.crossfadeplayer.playback.PlaybackTrack

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn

// Manages the saved-queue history list.
class QueueHistoryViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The cast requires the app's Application class to be CrossfadePlayerApp; otherwise it throws
     * ClassCastException.
     */
    private val repository: QueueRepository =
        (application as CrossfadePlayerApp).queueRepository

    /**
     * Holds an empty list until the first emission, and keeps collecting for 5 seconds after the
     * last subscriber leaves.
     */
    val savedQueues: StateFlow<List<SavedQueue>> = repository.observeQueues()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    suspend fun getTracks(queueId: Long) = repository.getTracks(queueId)

    fun deleteQueue(id: Long) {
        viewModelScope.launch { repository.deleteQueue(id) }
    }

    fun deleteAllQueues() {
        viewModelScope.launch { repository.deleteAllQueues() }
    }

    fun saveQueue(name: String, tracks: List<PlaybackTrack>, currentIndex: Int, positionMs: Long) {
        // An empty queue returns without saving anything.
        if (tracks.isEmpty()) return
        // Each row's position is its index in tracks, so the third track gets position 2.
        val savedTracks = tracks.mapIndexed { i, track ->
            SavedQueueTrack(
                queueId = 0,
                position = i,
                uri = track.uri,
                title = track.title,
                artist = track.artist,
                durationMs = track.durationMs,
            )
        }
        viewModelScope.launch { repository.saveQueue(name, savedTracks, currentIndex, positionMs) }
    }
}
