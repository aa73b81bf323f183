/*
 * Shows the registered folders as a tree built from each song's categoryPath: a header with the
 * folder actions, then the current folder's subfolders and songs, then a mini player bar while a
 * track is loaded. The current path and the two dialog targets are local remembered state;
 * everything else arrives as parameters, and every action leaves through a callback. Opening a
 * folder adds its name to the path, back removes one level, and a new libraryResetSignal value
 * returns to the root. A dialog is shown while addToPlaylistSong or fileOpsSong holds a song; both
 * holders are passed to the song rows.
 */
package com.bralevel.crossfadeplayer.ui.library

import android.content.Context
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.CreateNewFolder
import androidx.compose.material.icons.filled.DeleteSweep
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.bralevel.crossfadeplayer.data.Playlist
import com.bralevel.crossfadeplayer.data.Song
import com.bralevel.crossfadeplayer.playback.CrossfadeState

/**
 * フォルダ画面。登録フォルダ内の曲を categoryPath のフォルダ階層でたどる。
 * 曲をタップすると songs 全体の中の位置を onPlayTrack に渡す。
 */
@Composable
fun LibraryScreen(
    songs: List<Song>,
    folderCount: Int,
    isScanning: Boolean,
    playbackState: CrossfadeState,
    onPickFolder: () -> Unit,
    onRescan: () -> Unit,
    onPlayTrack: (Int) -> Unit,
    onTogglePlayPause: () -> Unit,
    onSkipNext: () -> Unit,
    onSkipPrevious: () -> Unit,
    onOpenPlayer: () -> Unit,
    playlists: List<Playlist>,
    onAddToPlaylist: (Song, Long) -> Unit,
    onCreatePlaylist: (String, Song) -> Unit,
    onResetScan: () -> Unit,
    onToggleFavorite: (Song) -> Unit,
    onOpenSearch: () -> Unit,
    onDeleteSong: (Context, Song, (Boolean) -> Unit) -> Unit,
    onRenameSong: (Context, Song, String, (Boolean) -> Unit) -> Unit,
    fileOperationsEnabled: Boolean,
    libraryResetSignal: Int,
    onExcludeFolder: (String) -> Unit,
) {
    // Used for the toasts, and passed to the delete and rename callbacks, whose signatures take a
    // Context.
    val context = LocalContext.current
    // Folder names from the registered root down to the folder shown; empty is the root.
    val currentPath = remember { mutableStateOf(emptyList<String>()) }
    // A non-null value opens the add-to-playlist dialog below for that song; every action in the
    // dialog sets it back to null.
    val addToPlaylistSong = remember { mutableStateOf<Song?>(null) }
    // A non-null value opens the rename and delete dialog for that song.
    val fileOpsSong = remember { mutableStateOf<Song?>(null) }
    // Read once per composition, so the header, the back handler and the folder view all use the
    // same path.
    val path = currentPath.value
    // Recomputed only when songs or the path change. Example: at path [A], songs with categoryPath
    // "A/B", "A/B/C" and "A" give subfolders [B] and only the song whose path is exactly "A".
    val folderView = remember(songs, path) {
        // The segments are joined with '/', the separator the startsWith check below expects in
        // categoryPath.
        val prefix = path.joinToString("/")
        val subfolders = songs.mapNotNull { song ->
            val rest = when {
                // At the root every path counts; a song with an empty categoryPath gives no
                // subfolder and is listed in the root's songs.
                prefix.isEmpty() -> song.categoryPath
                // Matching on "$prefix/" stops a sibling such as "AB" from counting as inside "A".
                song.categoryPath.startsWith("$prefix/") -> song.categoryPath.removePrefix("$prefix/")
                else -> null
            }
            // Only the first segment of the rest names a subfolder; deeper folders appear once it
            // is opened. The names are then sorted as plain strings, not in NaturalOrder, so "10"
            // comes before "2".
            rest?.takeIf { it.isNotEmpty() }?.substringBefore('/')
        }.distinct().sorted()
        // The songs keep the order of the songs list and are not sorted again here.
        FolderView(subfolders, songs.filter { it.categoryPath == prefix })
    }

    // ライブラリタブをタップするたびに最上位のフォルダへ戻る
    LaunchedEffect(libraryResetSignal) { currentPath.value = emptyList() }
    // Enabled only below the root, so at the root a back press goes to the next handler.
    BackHandler(enabled = path.isNotEmpty()) { currentPath.value = path.dropLast(1) }

    Column(Modifier.fillMaxSize()) {
        Row(
            Modifier.fillMaxWidth().padding(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The back arrow appears only below the root, matching the BackHandler.
            if (path.isNotEmpty()) {
                IconButton(onClick = { currentPath.value = path.dropLast(1) }) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "戻る")
                }
            }
            // Shows the current folder's name, or the generic label at the root.
            Text(
                path.lastOrNull() ?: "フォルダ",
                modifier = Modifier.weight(1f).padding(start = 8.dp),
                style = MaterialTheme.typography.titleMedium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            IconButton(onClick = onOpenSearch) { Icon(Icons.Filled.Search, contentDescription = "検索") }
            IconButton(onClick = onPickFolder) { Icon(Icons.Filled.CreateNewFolder, contentDescription = "フォルダを追加") }
            // While a scan runs, the spinner takes the place of the rescan button, so no second
            // scan can start from here.
            if (isScanning) {
                CircularProgressIndicator(Modifier.padding(8.dp).size(24.dp))
            } else {
                IconButton(onClick = onRescan) { Icon(Icons.Filled.Refresh, contentDescription = "再スキャン") }
            }
            // The path is cleared before the reset, so the view does not stay in a folder that the
            // reset may remove.
            IconButton(onClick = {
                currentPath.value = emptyList()
                onResetScan()
            }) {
                Icon(Icons.Filled.DeleteSweep, contentDescription = "ライブラリをリセット")
            }
        }

        // The empty state depends on folderCount, not on songs: with folders registered but no
        // songs found, the list is shown and is simply empty.
        if (folderCount == 0) {
            Column(
                Modifier.weight(1f).fillMaxWidth().padding(16.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text("音楽フォルダがまだ登録されていないよ")
                Button(onClick = onPickFolder, modifier = Modifier.padding(top = 16.dp)) { Text("フォルダを追加") }
            }
        } else {
            // weight(1f) gives the list the space left between the header and the mini player.
            LazyColumn(Modifier.weight(1f).fillMaxWidth()) {
                // The "folder:" prefix keeps folder keys apart from song keys, because keys must
                // be unique across the whole LazyColumn.
                items(folderView.subfolders, key = { "folder:$it" }) { name ->
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .clickable(onClick = AppendFolderToPath(name, currentPath))
                            .padding(horizontal = 16.dp, vertical = 12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Icon(Icons.Filled.Folder, contentDescription = null, modifier = Modifier.padding(end = 12.dp))
                        Text(name, style = MaterialTheme.typography.bodyLarge, modifier = Modifier.weight(1f))
                        // Excludes by the full path from the root: viewing A and tapping the
                        // button on B passes "A/B".
                        IconButton(onClick = { onExcludeFolder((path + name).joinToString("/")) }) {
                            Icon(Icons.Filled.Block, contentDescription = "「$name」を除外")
                        }
                    }
                }
                // Keys come from each song's uri, so a uri may appear only once in a folder.
                items(
                    count = folderView.songs.size,
                    key = LibraryItemKey({ (it as Song).uri }, folderView.songs),
                ) { index ->
                    LibraryScreenItemContent(
                        folderView.songs,
                        index,
                        songs,
                        onPlayTrack,
                        onToggleFavorite,
                        fileOperationsEnabled,
                        addToPlaylistSong,
                        fileOpsSong,
                    )
                }
            }
        }

        // The bar is shown whenever playbackState has a current track, whether it is playing or
        // paused.
        val current = playbackState.current
        if (current != null) {
            Row(
                Modifier
                    .fillMaxWidth()
                    .background(MaterialTheme.colorScheme.surfaceVariant)
                    .clickable(onClick = onOpenPlayer)
                    .padding(horizontal = 8.dp, vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(Modifier.weight(1f).padding(start = 8.dp)) {
                    Text(current.title, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodyLarge)
                    // The artist line is left out when it is null or blank.
                    if (!current.artist.isNullOrBlank()) {
                        Text(current.artist, maxLines = 1, style = MaterialTheme.typography.bodySmall)
                    }
                }
                IconButton(onClick = onSkipPrevious) { Icon(Icons.Filled.SkipPrevious, contentDescription = "前の曲") }
                IconButton(onClick = onTogglePlayPause) {
                    // The icon shows what a tap will do: pause while playing, play otherwise.
                    if (playbackState.isPlaying) {
                        Icon(Icons.Filled.Pause, contentDescription = "一時停止")
                    } else {
                        Icon(Icons.Filled.PlayArrow, contentDescription = "再生")
                    }
                }
                IconButton(onClick = onSkipNext) { Icon(Icons.Filled.SkipNext, contentDescription = "次の曲") }
            }
        }
    }

    // The remember calls sit inside the let, so the name field starts empty each time the dialog
    // opens after being closed.
    addToPlaylistSong.value?.let { song ->
        var newName by remember { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = { addToPlaylistSong.value = null },
            title = { Text("プレイリストに追加") },
            text = {
                Column {
                    // Tapping a playlist adds the song and closes the dialog at once, with no
                    // confirmation step.
                    playlists.forEach { playlist ->
                        Text(
                            playlist.name,
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable {
                                    onAddToPlaylist(song, playlist.id)
                                    addToPlaylistSong.value = null
                                }
                                .padding(vertical = 12.dp),
                        )
                    }
                    // The create button stays disabled until this text has a non-blank character,
                    // and the name is trimmed before onCreatePlaylist is called.
                    OutlinedTextField(
                        value = newName,
                        onValueChange = { newName = it },
                        label = { Text("新しいプレイリスト名") },
                        singleLine = true,
                    )
                }
            },
            confirmButton = {
                TextButton(
                    enabled = newName.isNotBlank(),
                    onClick = {
                        onCreatePlaylist(newName.trim(), song)
                        addToPlaylistSong.value = null
                    },
                ) { Text("作成して追加") }
            },
            dismissButton = { TextButton(onClick = { addToPlaylistSong.value = null }) { Text("キャンセル") } },
        )
    }

    // newName starts as the song's current displayName each time this dialog opens after being
    // closed.
    fileOpsSong.value?.let { song ->
        var newName by remember { mutableStateOf(song.displayName) }
        // Curried so each action gets its own result callback, which shows a toast with the
        // success or failure message for that action.
        val showResult: (String) -> (Boolean) -> Unit = { action ->
            { ok -> Toast.makeText(context, if (ok) "${action}したよ" else "${action}できなかったよ", Toast.LENGTH_SHORT).show() }
        }
        // Both actions close the dialog at once, and the outcome arrives later as a toast. Delete
        // has no confirmation step. Rename is enabled only for a non-blank name different from the
        // current one, compared before trimming.
        AlertDialog(
            onDismissRequest = { fileOpsSong.value = null },
            title = { Text("ファイル操作") },
            text = {
                OutlinedTextField(
                    value = newName,
                    onValueChange = { newName = it },
                    label = { Text("ファイル名") },
                    singleLine = true,
                )
            },
            confirmButton = {
                TextButton(
                    enabled = newName.isNotBlank() && newName != song.displayName,
                    onClick = {
                        onRenameSong(context, song, newName.trim(), showResult("名前を変更"))
                        fileOpsSong.value = null
                    },
                ) { Text("名前を変更") }
            },
            dismissButton = {
                TextButton(onClick = {
                    onDeleteSong(context, song, showResult("削除"))
                    fileOpsSong.value = null
                }) { Text("削除") }
                TextButton(onClick = { fileOpsSong.value = null }) { Text("キャンセル") }
            },
        )
    }
}
