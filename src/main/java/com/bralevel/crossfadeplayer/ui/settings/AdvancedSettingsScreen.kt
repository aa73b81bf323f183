/*
 * Builds the advanced settings page from values and setters that the caller passes in. Each switch
 * and the seek interval go straight back through their on-set callbacks, and the two folder lists
 * remove an entry by handing back the same string they were given. The only local state is
 * draggingSeekMs, shared with AdvancedSettingsItem: whenever it is non-null, it replaces the
 * stored seek interval as the shown value. A top row with a back control sits above one scrolling
 * list holding the settings block, the registered folders and the excluded folders.
 */
package com.bralevel.crossfadeplayer.ui.settings

import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * 高度な設定。値はすべて呼び出し側が持ち、この画面が持つのはシーク間隔スライダーのドラッグ中の値だけ。
 */
@Composable
fun AdvancedSettingsScreen(
    confirmExit: Boolean,
    onSetConfirmExit: (Boolean) -> Unit,
    stopPlaybackOnAppSwipeAway: Boolean,
    onSetStopPlaybackOnAppSwipeAway: (Boolean) -> Unit,
    seekIntervalMs: Long,
    onSetSeekIntervalMs: (Long) -> Unit,
    excludedFolders: Set<String>,
    onRemoveExcludedFolder: (String) -> Unit,
    folderUris: Set<String>,
    onRemoveFolder: (String) -> Unit,
    queueSwipeToRemoveEnabled: Boolean,
    onSetQueueSwipeToRemoveEnabled: (Boolean) -> Unit,
    playerSwipeGestureEnabled: Boolean,
    onSetPlayerSwipeGestureEnabled: (Boolean) -> Unit,
    fileOperationsEnabled: Boolean,
    onSetFileOperationsEnabled: (Boolean) -> Unit,
    pauseResumeFadeEnabled: Boolean,
    onSetPauseResumeFadeEnabled: (Boolean) -> Unit,
    keepScreenOnForLyrics: Boolean,
    onSetKeepScreenOnForLyrics: (Boolean) -> Unit,
    onNavigateBack: () -> Unit,
) {
    // This is kept as a State object and passed whole, so the item can both read and write it;
    // remember keeps it across recompositions but not after the screen leaves composition.
    val draggingSeekMs = remember { mutableStateOf<Long?>(null) }

    // The Scaffold's inner padding is applied to the Column, so no content sits in the area the
    // Scaffold reserves.
    Scaffold { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding)) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(16.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // The back control is an IconButton that holds text instead of an icon, and it
                // only calls onNavigateBack.
                IconButton(onClick = onNavigateBack) {
                    Text("戻る")
                }
                Text("高度な設定", style = MaterialTheme.typography.titleMedium)
            }
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp)
            ) {
                // All switches and the seek slider live in one item, so the list scrolls them as a
                // single block.
                item {
                    // shownSeekMs takes the drag value when there is one: with 10000 stored and a
                    // drag at 15000, 15000 is shown, and once draggingSeekMs is null again the
                    // stored value shows.
                    AdvancedSettingsItem(
                        shownSeekMs = draggingSeekMs.value ?: seekIntervalMs,
                        onSeekIntervalChange = onSetSeekIntervalMs,
                        queueSwipeToRemoveEnabled = queueSwipeToRemoveEnabled,
                        onQueueSwipeToRemoveEnabledChange = onSetQueueSwipeToRemoveEnabled,
                        playerSwipeGestureEnabled = playerSwipeGestureEnabled,
                        onPlayerSwipeGestureEnabledChange = onSetPlayerSwipeGestureEnabled,
                        fileOperationsEnabled = fileOperationsEnabled,
                        onFileOperationsEnabledChange = onSetFileOperationsEnabled,
                        pauseResumeFadeEnabled = pauseResumeFadeEnabled,
                        onPauseResumeFadeEnabledChange = onSetPauseResumeFadeEnabled,
                        keepScreenOnForLyrics = keepScreenOnForLyrics,
                        onKeepScreenOnForLyricsChange = onSetKeepScreenOnForLyrics,
                        confirmExit = confirmExit,
                        onConfirmExitChange = onSetConfirmExit,
                        stopPlaybackOnAppSwipeAway = stopPlaybackOnAppSwipeAway,
                        onStopPlaybackOnAppSwipeAwayChange = onSetStopPlaybackOnAppSwipeAway,
                        draggingSeekMs = draggingSeekMs
                    )
                }
                // The empty message takes the place of the folder rows; if any folder is present,
                // only the rows appear.
                if (folderUris.isEmpty()) {
                    item { Text("登録フォルダはないよ", style = MaterialTheme.typography.bodyMedium) }
                }
                // A Set has no index, so toList fixes an order for this composition; the items
                // have no key, so rows are matched by position.
                items(folderUris.toList()) { uri ->
                    // A tree uri ends in e.g. "primary:Music", which reads better than the whole uri.
                    FolderRow(Uri.parse(uri).lastPathSegment ?: uri, "外す") { onRemoveFolder(uri) }
                }
                item {
                    Text(
                        "除外フォルダ",
                        modifier = Modifier.padding(top = 24.dp, bottom = 4.dp),
                        style = MaterialTheme.typography.titleSmall
                    )
                }
                if (excludedFolders.isEmpty()) {
                    item { Text("除外しているフォルダはないよ", style = MaterialTheme.typography.bodyMedium) }
                }
                // Excluded entries are shown as raw paths, unlike registered folders, which show
                // only the last uri segment; the button hands back the same path.
                items(excludedFolders.toList()) { path ->
                    FolderRow(path, "ライブラリに戻す") { onRemoveExcludedFolder(path) }
                }
            }
        }
    }
}

/**
 * One folder line: the label takes the spare width through weight, so a long label wraps instead
 * of pushing the action button off the row.
 */
@Composable
private fun FolderRow(label: String, action: String, onClick: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(label, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
        TextButton(onClick = onClick) { Text(action) }
    }
}
