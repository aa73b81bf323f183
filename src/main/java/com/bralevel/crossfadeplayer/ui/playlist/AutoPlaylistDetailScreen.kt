package com.bralevel.crossfadeplayer.ui.playlist

import androidx.compose.runtime.Composable

import com.bralevel.crossfadeplayer.data.Song

/**
 * 自動プレイリスト詳細画面。曲は作り直されるので、外す・削除はない。
 * 行タップでその位置から再生する（[onPlay] に行の index）。
 */
@Composable
fun AutoPlaylistDetailScreen(
    title: String,
    songs: List<Song>,
    onBack: () -> Unit,
    onPlay: (Int) -> Unit,
) {
    PlaylistSongList(title, songs, onBack, onPlay, onRemove = null)
}
