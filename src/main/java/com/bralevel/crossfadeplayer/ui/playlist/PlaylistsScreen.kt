/*
 * Lists the auto playlists, one row per AutoPlaylistType entry, above the user's playlists, and
 * creates new playlists through a name dialog. All data comes in as parameters and every action
 * goes out through the callbacks: a tapped row reports its type or its playlist id, and the dialog
 * reports the trimmed name. The only state held here is newName, which both decides whether the
 * dialog is shown and holds the text typed into it.
 */
package com.bralevel.crossfadeplayer.ui.playlist

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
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

import com.bralevel.crossfadeplayer.data.AutoPlaylistType
import com.bralevel.crossfadeplayer.data.Playlist

/**
 * プレイリスト画面。
 *
 * 自動プレイリスト（AutoPlaylistType ごと）と、ユーザーのプレイリストを並べる。
 * 右上の ＋ で名前を入力して新しいプレイリストを作る（空の名前では作らない）。
 */
@Composable
fun PlaylistsScreen(
    playlists: List<Playlist>,
    onCreate: (String) -> Unit,
    onOpen: (Long) -> Unit,
    onAutoOpen: (AutoPlaylistType) -> Unit,
) {
    // null = 作成ダイアログ非表示、非null = 入力中の名前
    var newName by remember { mutableStateOf<String?>(null) }
    // The header row sits outside the LazyColumn, so the ＋ button stays in place while the list
    // scrolls.
    Column(modifier = Modifier.fillMaxSize()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("プレイリスト", style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(start = 8.dp))
            // The weighted spacer takes all spare width, which pushes the ＋ button to the right
            // edge.
            Spacer(Modifier.weight(1f))
            // Setting an empty string rather than null opens the dialog with a blank field.
            IconButton(onClick = { newName = "" }) { Icon(Icons.Filled.Add, contentDescription = "プレイリストを作成") }
        }
        LazyColumn(modifier = Modifier.fillMaxSize()) {
            item { SectionHeader("自動プレイリスト") }
            // Auto rows have no key, so Compose matches them by position; their count is fixed by
            // the enum's entries.
            items(AutoPlaylistType.entries) { type -> PlaylistRow(type.label) { onAutoOpen(type) } }
            item { SectionHeader("マイプレイリスト") }
            // The hint stands in for an empty user section, while the auto section above is always
            // shown.
            if (playlists.isEmpty()) {
                item { Text("まだプレイリストがないよ。右上の＋から作れるよ", modifier = Modifier.padding(16.dp)) }
            }
            // Keying by id keeps each row's state with its playlist when the list changes, so ids
            // must be unique within the list.
            items(playlists, key = { it.id }) { playlist -> PlaylistRow(playlist.name) { onOpen(playlist.id) } }
        }
    }

    // The dialog exists only while newName is non-null; dismissing, cancelling and creating all
    // set it back to null, which also drops the typed text.
    newName?.let { name ->
        AlertDialog(
            onDismissRequest = { newName = null },
            confirmButton = {
                // Disabled while the name is blank, so an empty name creates nothing.
                TextButton(
                    onClick = { onCreate(name.trim()); newName = null },
                    enabled = name.isNotBlank(),
                ) { Text("作成") }
            },
            dismissButton = { TextButton(onClick = { newName = null }) { Text("キャンセル") } },
            title = { Text("新しいプレイリスト") },
            text = {
                OutlinedTextField(
                    value = name,
                    onValueChange = { newName = it },
                    label = { Text("名前") },
                    singleLine = true,
                )
            },
        )
    }
}

/**
 * A section title whose extra top padding separates the auto group from the user group.
 */
@Composable
private fun SectionHeader(text: String) {
    Text(
        text,
        style = MaterialTheme.typography.titleSmall,
        modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 16.dp, bottom = 4.dp),
    )
}

/**
 * A full-width tappable row; clickable comes before padding in the chain, so the touch area
 * includes the padding.
 */
@Composable
private fun PlaylistRow(name: String, onClick: () -> Unit) {
    Text(
        name,
        style = MaterialTheme.typography.bodyLarge,
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 14.dp),
    )
}
