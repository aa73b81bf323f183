package com.bralevel.crossfadeplayer.ui.playlist

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import com.bralevel.crossfadeplayer.CrossfadePlayerApp
import com.bralevel.crossfadeplayer.data.Playlist
import com.bralevel.crossfadeplayer.data.PlaylistRepository
import com.bralevel.crossfadeplayer.data.Song

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn

// Manages the user's playlists and their songs.
class PlaylistViewModel(application: Application) : AndroidViewModel(application) {

    private val repository: PlaylistRepository =
        (application as CrossfadePlayerApp).playlistRepository

    /**
     * Collected eagerly, so the backup export can read value with no UI subscriber.
     */
    val playlists: StateFlow<List<Playlist>> = repository.observePlaylists()
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    fun songsIn(playlistId: Long): Flow<List<Song>> = repository.observeSongs(playlistId)

    fun addSong(playlistId: Long, songUri: String) {
        viewModelScope.launch { repository.addSong(playlistId, songUri) }
    }

    fun createPlaylist(name: String) {
        viewModelScope.launch { repository.createPlaylist(name) }
    }

    fun createPlaylistAndAddSong(name: String, songUri: String) {
        viewModelScope.launch { repository.addSong(repository.createPlaylist(name), songUri) }
    }

    fun deletePlaylist(playlistId: Long) {
        viewModelScope.launch { repository.deletePlaylist(playlistId) }
    }

    fun removeSong(playlistId: Long, songUri: String) {
        viewModelScope.launch { repository.removeSong(playlistId, songUri) }
    }
}
