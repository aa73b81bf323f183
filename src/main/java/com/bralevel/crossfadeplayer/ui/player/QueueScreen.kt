/*
 * Shows the playback queue as a scrolling list under a header row with back and history buttons.
 * QueueScreen keeps no queue state of its own: it gets the tracks and the current index from its
 * caller and reports taps and removals back by list position through callbacks. QueueTrackRow
 * draws each entry. When swipeToRemoveEnabled is true, each entry is wrapped in a swipe-to-dismiss
 * container. The remembered list state is scrolled each time currentIndex changes.
 */
package com.bralevel.crossfadeplayer.ui.player

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.material3.Text
import androidx.compose.material3.rememberSwipeToDismissBoxState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.bralevel.crossfadeplayer.playback.PlaybackTrack

@Composable
fun QueueScreen(
    tracks: List<PlaybackTrack>,
    currentIndex: Int,
    onBack: () -> Unit,
    onTrackClick: (Int) -> Unit,
    onOpenHistory: () -> Unit,
    onRemoveTrack: (Int) -> Unit,
    swipeToRemoveEnabled: Boolean,
) {
    // The LaunchedEffect below scrolls this state, and the LazyColumn reads it.
    val listState = rememberLazyListState()

    // キューが開いた時、または再生トラックが変わった時に自動スクロール
    LaunchedEffect(currentIndex) {
        // A negative index skips scrolling, so the list stays where it was.
        if (currentIndex >= 0) {
            // 再生位置を2曲前あたりに表示するためにインデックスを計算
            val targetIndex = (currentIndex - 2).coerceAtLeast(0)
            // For example, currentIndex 5 jumps to item 3, and currentIndex 1 is clamped to item
            // 0. scrollToItem jumps without animation.
            listState.scrollToItem(targetIndex)
        }
    }

    Column(Modifier.fillMaxSize()) {
        Row(
            Modifier
                .fillMaxWidth()
                .padding(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, null) }
            Text("再生中のキュー", style = MaterialTheme.typography.titleMedium)
            // The weighted spacer takes up the leftover width, which pushes the history button to
            // the far end of the row.
            Spacer(Modifier.weight(1f))
            IconButton(onClick = onOpenHistory) { Icon(Icons.Filled.History, null) }
        }

        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = listState
        ) {
            // The key joins the position and the uri, so the same uri queued twice still gets
            // distinct keys. Because the position is part of the key, a removal gives every later
            // row a new key, and those rows start with fresh remembered state.
            itemsIndexed(
                items = tracks,
                key = { index, track -> "$index-${track.uri}" },
            ) { index, track ->
                val isCurrent = index == currentIndex

                if (swipeToRemoveEnabled) {
                    // The current row and end-to-start swipes return false, so the row springs
                    // back and nothing is removed. onRemoveTrack runs inside this check, using the
                    // index from this composition. The state keeps its first check, so it reads
                    // whether the row is current now rather than when the row was first shown.
                    val isCurrentNow = rememberUpdatedState(isCurrent)
                    val dismissState = rememberSwipeToDismissBoxState(
                        confirmValueChange = { value ->
                            if (!isCurrentNow.value && value == SwipeToDismissBoxValue.StartToEnd) {
                                // The parent receives the position and is expected to rebuild the
                                // list. Returning true lets the row finish sliding out.
                                onRemoveTrack(index)
                                true
                            } else {
                                false
                            }
                        },
                    )

                    // backgroundContent is empty, so nothing is drawn behind the row as it slides.
                    SwipeToDismissBox(
                        state = dismissState,
                        backgroundContent = {},
                        enableDismissFromStartToEnd = !isCurrent,
                        enableDismissFromEndToStart = false,
                    ) {
                        QueueTrackRow(
                            track = track,
                            isCurrent = isCurrent,
                            onClick = { onTrackClick(index) },
                        )
                    }
                } else {
                    // Without swiping, rows can still be tapped to select a track.
                    QueueTrackRow(
                        track = track,
                        isCurrent = isCurrent,
                        onClick = { onTrackClick(index) },
                    )
                }
            }
        }
    }
}

@Composable
private fun QueueTrackRow(
    track: PlaybackTrack,
    isCurrent: Boolean,
    onClick: () -> Unit,
) {
    // The highlight is drawn before clickable and padding. Because clickable comes before padding,
    // the padded area also responds to taps.
    Row(
        Modifier
            .fillMaxWidth()
            .background(
                if (isCurrent) MaterialTheme.colorScheme.primaryContainer
                else MaterialTheme.colorScheme.background,
            )
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (isCurrent) {
            // Only the current row gets the note icon. Its content description gives screen
            // readers a label for it.
            Icon(Icons.Filled.MusicNote, contentDescription = "再生中", modifier = Modifier.padding(end = 12.dp))
        }
        Column {
            Text(track.title, style = MaterialTheme.typography.bodyLarge)
            // When the artist is null or blank, the second line is left out and the row shows only
            // the title.
            if (!track.artist.isNullOrBlank()) {
                Text(track.artist, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}
