/*
 * Defines the four automatic playlists and builds each one by filtering and sorting the given
 * songs, without touching the database.
 */
package com.bralevel.crossfadeplayer.data

/**
 * The constant's name is part of the navigation route.
 */
enum class AutoPlaylistType(val label: String) {
    FAVORITES("お気に入り"),
    MOST_PLAYED("よく聴く曲"),
    RECENTLY_PLAYED("最近再生した曲"),
    RECENTLY_ADDED("最近追加した曲")
}

/**
 * Built in memory from the library's songs; songs never played are in neither played list.
 */
fun buildAutoPlaylist(type: AutoPlaylistType, songs: List<Song>): List<Song> = when (type) {
    AutoPlaylistType.FAVORITES -> songs.filter { it.isFavorite }
    AutoPlaylistType.MOST_PLAYED -> songs.filter { it.playCount > 0 }.sortedByDescending { it.playCount }
    AutoPlaylistType.RECENTLY_PLAYED -> songs.filter { it.lastPlayedAt != null }.sortedByDescending { it.lastPlayedAt }
    // Keeps every song, newest addedAt first; sortedByDescending is stable, so ties keep their
    // input order.
    AutoPlaylistType.RECENTLY_ADDED -> songs.sortedByDescending { it.addedAt }
}
