package com.bralevel.crossfadeplayer.ui.playlist

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.bralevel.crossfadeplayer.data.Song

/**
 * プレイリスト詳細画面。
 *
 * 曲を並び順に表示し、行タップでその位置から再生する（[onPlay] に行の index）。
 * 行右端の ✕ でその曲をこのプレイリストから外す。
 * 右上の 🗑️ でプレイリストを削除する（確認ダイアログ付き）。
 */
@Composable
fun PlaylistDetailScreen(
    name: String,
    songs: List<Song>,
    onBack: () -> Unit,
    onDelete: () -> Unit,
    onPlay: (Int) -> Unit,
    onRemove: (Song) -> Unit,
) {
    var confirmDelete by remember { mutableStateOf(false) }
    PlaylistSongList(name, songs, onBack, onPlay, onRemove) {
        IconButton(onClick = { confirmDelete = true }) {
            Icon(Icons.Filled.Delete, contentDescription = "プレイリストを削除")
        }
    }

    if (confirmDelete) {
        AlertDialog(
            onDismissRequest = { confirmDelete = false },
            confirmButton = {
                TextButton(onClick = { confirmDelete = false; onDelete() }) { Text("削除") }
            },
            dismissButton = { TextButton(onClick = { confirmDelete = false }) { Text("キャンセル") } },
            title = { Text("プレイリストを削除") },
            text = { Text("「$name」を削除するよ。曲のファイルは消えないよ。") },
        )
    }
}

/**
 * 戻る付きの見出しと曲の一覧。[onRemove] が null なら ✕ を出さない。
 * [actions] は見出しの右端に置く。
 */
@Composable
internal fun PlaylistSongList(
    title: String,
    songs: List<Song>,
    onBack: () -> Unit,
    onPlay: (Int) -> Unit,
    onRemove: ((Song) -> Unit)?,
    actions: @Composable () -> Unit = {},
) {
    Column(modifier = Modifier.fillMaxSize()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "戻る") }
            Text(title, style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
            actions()
        }
        if (songs.isEmpty()) {
            Text("まだ曲がないよ", modifier = Modifier.padding(16.dp))
        } else {
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                // The index joins the key, so one song listed twice still gets unique keys.
                itemsIndexed(songs, key = { index, song -> "$index-${song.uri}" }) { index, song ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { onPlay(index) }
                            .padding(horizontal = 16.dp, vertical = 12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Column(modifier = Modifier.weight(1f)) {
                            Text(song.title, style = MaterialTheme.typography.bodyLarge)
                            if (!song.artist.isNullOrBlank()) {
                                Text(song.artist, style = MaterialTheme.typography.bodySmall)
                            }
                        }
                        onRemove?.let { remove ->
                            IconButton(onClick = { remove(song) }) {
                                Icon(Icons.Filled.Close, contentDescription = "「${song.title}」を外す")
                            }
                        }
                    }
                }
            }
        }
    }
}
