/*
 * Draws one song row in a lazy list and turns taps into calls to the caller. Tapping the row
 * passes the song's position in `songs`, which is not its index in `items`. The favorite button
 * calls `onToggleFavorite`. The add and file-operation buttons store the song in caller-owned
 * `MutableState` holders. This row only sets those holders and never clears them.
 */
package com.bralevel.crossfadeplayer.ui.library

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.bralevel.crossfadeplayer.data.Song

/** Row content for one song in the library list. */
@Composable
internal fun LazyItemScope.LibraryScreenItemContent(
    items: List<Song>,
    index: Int,
    songs: List<Song>,
    onSongClick: (Int) -> Unit,
    onToggleFavorite: (Song) -> Unit,
    fileOperationsEnabled: Boolean,
    addToPlaylistSong: MutableState<Song?>,
    fileOpsSong: MutableState<Song?>
) {
    // `index` must be within `items`, or this throws. `items` can be a different list from
    // `songs`, such as a filtered subset.
    val song = items[index]
    // The click looks up the song in `songs` using `Song` equality. The first match wins, so with
    // duplicates the earlier position is passed. If the song is missing, `-1` is passed to
    // `onSongClick`.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = { onSongClick(songs.indexOf(song)) })
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        // With a weight of 1, the text column takes all width the buttons leave over, which keeps
        // the buttons at the row's end.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = song.title,
                style = MaterialTheme.typography.bodyLarge
            )
            // Show artist if available
            if (!song.artist.isNullOrBlank()) {
                Text(
                    text = song.artist,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
        // Favorite toggle button
        IconButton(onClick = { onToggleFavorite(song) }) { FavoriteIcon(song)() }
        // Add to playlist button
        IconButton(onClick = { addToPlaylistSong.value = song }) {
            Icon(imageVector = Icons.Filled.Add, contentDescription = "Add to playlist")
        }
        // Only show file operations when enabled
        if (fileOperationsEnabled) {
            // This button exists only when `fileOperationsEnabled` is true, so `fileOpsSong` is
            // never set from here otherwise.
            IconButton(onClick = { fileOpsSong.value = song }) { MoreIcon(song)() }
        }
    }
}
