/*
 * Defines the two Room tables behind user playlists: the playlist row and its song entries.
 */
package com.bralevel.crossfadeplayer.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * An id of 0 lets Room assign the next key on insert; names do not have to be unique.
 */
@Entity(tableName = "playlists")
data class Playlist(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String
)

/**
 * One song of a playlist; the key makes a song appear once per playlist, and position keeps the
 * order. There is no foreign key to songs: upsertAll replaces song rows on every rescan, so a
 * cascade would empty playlists. Entries of songs that are gone are hidden by the join.
 */
@Entity(tableName = "playlist_entries", primaryKeys = ["playlistId", "songUri"])
data class PlaylistEntry(
    val playlistId: Long,
    val songUri: String,
    val position: Int
)
