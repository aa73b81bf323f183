/*
 * Renders one lazy-list row: the entry at the given index is taken as a Song and shown as its
 * title, plus its artist when present. Tapping the row hands the group's songs and this song's
 * position in them to the callback.
 */
package com.bralevel.crossfadeplayer.ui.library

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.bralevel.crossfadeplayer.data.Song

class SongListItem(
    private val items: List<Any?>,
    private val onSongClick: (List<Song>, Int) -> Unit,
    private val groupSongs: List<Song>
) {
    // Item generator for Song list entries
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope, index: Int) {
        // Every entry in items must be a Song, or this cast throws.
        val song = items[index] as Song
        // The click reports indexOf, so with duplicate songs the first match's position is sent,
        // and -1 if the song is missing from groupSongs.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { onSongClick(groupSongs, groupSongs.indexOf(song)) }
                .padding(horizontal = 16.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text(song.title, style = MaterialTheme.typography.bodyLarge)
                // A null, empty or whitespace-only artist shows no second line.
                if (!song.artist.isNullOrBlank()) {
                    Text(song.artist, style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    }
}
