/*
 * Wraps PlaylistDao with the playlist operations the UI uses, on the process-wide database, so its
 * Flows see writes made elsewhere.
 */
package com.bralevel.crossfadeplayer.data

import android.content.Context
import kotlinx.coroutines.flow.Flow

class PlaylistRepository(context: Context) {
    private val dao = AppDatabase.get(context).playlistDao()

    fun observePlaylists(): Flow<List<Playlist>> = dao.observePlaylists()

    /**
     * The playlist's songs in their saved order; entries whose song is no longer in the library are
     * left out.
     */
    fun observeSongs(playlistId: Long): Flow<List<Song>> = dao.observeSongs(playlistId)

    suspend fun createPlaylist(name: String): Long = dao.insertPlaylist(Playlist(name = name))

    suspend fun addSong(playlistId: Long, uri: String) {
        dao.appendSong(playlistId, uri)
    }

    suspend fun removeSong(playlistId: Long, uri: String) {
        dao.removeSong(playlistId, uri)
    }

    suspend fun deletePlaylist(playlistId: Long) {
        // Entries are deleted first because there is no foreign key to cascade; deleting only the
        // playlist row would leave its entries behind.
        dao.deleteEntries(playlistId)
        dao.deletePlaylist(playlistId)
    }
}
