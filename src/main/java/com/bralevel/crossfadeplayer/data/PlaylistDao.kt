/*
 * Holds the queries and writes for the playlist tables; the reads return Flows that emit again
 * after any change to the tables they read.
 */
package com.bralevel.crossfadeplayer.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface PlaylistDao {
    @Query("SELECT * FROM playlists ORDER BY id")
    fun observePlaylists(): Flow<List<Playlist>>

    @Query("""
        SELECT songs.* FROM playlist_entries
        JOIN songs ON songs.uri = playlist_entries.songUri
        WHERE playlist_entries.playlistId = :playlistId
        ORDER BY playlist_entries.position
    """)
    /**
     * Because the query joins songs, this Flow also emits again whenever the songs table changes.
     */
    fun observeSongs(playlistId: Long): Flow<List<Song>>

    @Insert
    suspend fun insertPlaylist(playlist: Playlist): Long

    /**
     * Appends after the last position; a song already in the playlist keeps its place.
     */
    @Query("""
        INSERT OR IGNORE INTO playlist_entries (playlistId, songUri, position)
        SELECT :playlistId, :uri, COALESCE(MAX(position) + 1, 0)
        FROM playlist_entries WHERE playlistId = :playlistId
    """)
    /**
     * For an empty playlist MAX is null, so COALESCE starts at 0; with positions 0 to 2 the new
     * song gets 3. A removed song leaves a gap, which the ordering ignores.
     */
    suspend fun appendSong(playlistId: Long, uri: String)

    @Query("DELETE FROM playlist_entries WHERE playlistId = :playlistId AND songUri = :uri")
    suspend fun removeSong(playlistId: Long, uri: String)

    @Query("DELETE FROM playlist_entries WHERE playlistId = :playlistId")
    suspend fun deleteEntries(playlistId: Long)

    @Query("DELETE FROM playlists WHERE id = :playlistId")
    suspend fun deletePlaylist(playlistId: Long)
}
