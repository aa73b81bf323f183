/*
 * Groups songs by a key the caller supplies and shows a two-level list: group names with their
 * song counts, then the songs of one chosen group. A single remembered selectedGroup drives both
 * levels, where null shows the groups and a name shows that group's songs. Both the back handler
 * and the header arrow reset it to null. Grouping and sorting are recomputed only when the inputs
 * they are remembered on change.
 */
package com.bralevel.crossfadeplayer.ui.library

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.bralevel.crossfadeplayer.data.NaturalOrder
import com.bralevel.crossfadeplayer.data.Song
import com.bralevel.crossfadeplayer.data.sortedForPlayback

/**
 * Songs whose group is null or blank all fall under this key, so they are listed together instead
 * of being left out.
 */
private const val UNKNOWN_GROUP = "(不明)"

/**
 * 階層式の一覧。
 * 最初はグループを NaturalOrder でソートして一覧表示し、
 * グループ押下でそのグループの全曲表示に切り替わる。戻るでグループ一覧に戻る
 * （画面を閉じない）。再生リストはそのグループ内の曲を再生順に並べたもの。
 */
@Composable
fun MetadataTabScreen(
    title: String,
    songs: List<Song>,
    groupOf: (Song) -> String?,
    onSongClick: (queue: List<Song>, index: Int) -> Unit
) {
    // Holds the open group's key; remember keeps it across recompositions, and it starts again at
    // null when this composable re-enters composition.
    var selectedGroup by remember { mutableStateOf<String?>(null) }

    // Enabled only while a group is open, so at the group level the back press is not consumed
    // here and reaches outer handlers.
    BackHandler(enabled = selectedGroup != null) { selectedGroup = null }

    val grouped = remember(songs) {
        // A blank key such as "  " also maps to UNKNOWN_GROUP; groupBy keeps each group's songs in
        // the order they appear in songs.
        songs.groupBy { groupOf(it)?.takeIf { g -> g.isNotBlank() } ?: UNKNOWN_GROUP }
    }
    // Only the group order is decided here; the counts and the song lists are still read from
    // grouped.
    val groupNames = remember(grouped) { grouped.keys.sortedWith(NaturalOrder) }

    Scaffold { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Copied into a local so the null checks below can smart-cast it, which a delegated
            // var does not allow.
            val current = selectedGroup
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                if (current != null) {
                    IconButton(onClick = { selectedGroup = null }) {
                        Icon(Icons.Filled.ArrowBack, contentDescription = "戻る")
                    }
                    Text(
                        text = current,
                        style = MaterialTheme.typography.titleMedium
                    )
                } else {
                    Text(
                        text = title,
                        style = MaterialTheme.typography.titleMedium
                    )
                }
            }
            if (songs.isEmpty()) {
                Text(
                    text = "まだ曲がないよ",
                    modifier = Modifier.padding(16.dp)
                )
                // Leaves only the Column lambda, so the header row stays drawn above the empty
                // message.
                return@Column
            }
            if (current == null) {
                LazyColumn(modifier = Modifier.fillMaxSize()) {
                    // A row reads like "Rock (3)"; every name comes from grouped's keys, so the 0
                    // fallback only satisfies the nullable lookup.
                    items(groupNames) { name ->
                        Text(
                            text = "$name (${grouped[name]?.size ?: 0})",
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable { selectedGroup = name }
                                .padding(horizontal = 16.dp, vertical = 12.dp)
                        )
                    }
                }
            } else {
                val groupSongs = remember(current, grouped) {
                    // If songs changes and the open key no longer exists, orEmpty gives an empty
                    // list instead of null.
                    sortedForPlayback(grouped[current].orEmpty())
                }
                LazyColumn(modifier = Modifier.fillMaxSize()) {
                    // A tap passes the whole sorted group as the queue, with the index taken by
                    // indexOf on that same list.
                    items(groupSongs) { song ->
                        Text(
                            text = song.title,
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable { onSongClick(groupSongs, groupSongs.indexOf(song)) }
                                .padding(horizontal = 16.dp, vertical = 12.dp)
                        )
                    }
                }
            }
        }
    }
}
