/*
 * Shows a user playlist for the numeric "id" navigation argument. Its songs come from the flow
 * returned by playlistViewModel.songsIn(id), collected with lifecycle awareness. The name is
 * looked up in the shared playlists state. Screen callbacks go back, delete the playlist and pop,
 * remove one song by its uri, or play the whole list from the tapped index and then switch to the
 * "player" tab.
 */
package com.bralevel.crossfadeplayer

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.bralevel.crossfadeplayer.data.Playlist
import com.bralevel.crossfadeplayer.data.QueueEndBehavior
import com.bralevel.crossfadeplayer.data.SongEndBehavior
import com.bralevel.crossfadeplayer.playback.CrossfadeController
import com.bralevel.crossfadeplayer.playback.CrossfadeState
import com.bralevel.crossfadeplayer.playback.PlaybackTrack
import com.bralevel.crossfadeplayer.ui.playlist.PlaylistDetailScreen

/**
 * Like the auto playlist route, it takes settings as State objects and forwards them to
 * playTracks, so playback starts with the values current at tap time.
 */
class PlaylistDetailRoute(
    private val activity: MainActivity,
    private val navController: NavHostController,
    private val crossfadeDurationMs: State<Long>,
    private val playbackSpeed: State<Float>,
    private val playbackPitch: State<Float>,
    private val pauseResumeFadeEnabled: State<Boolean>,
    private val songEndBehavior: State<SongEndBehavior>,
    private val queueEndBehavior: State<QueueEndBehavior>,
    private val equalizerEnabled: State<Boolean>,
    private val equalizerBandLevels: State<List<Int>>,
    private val playlists: State<List<Playlist>>,
    private val crossfadeController: MutableState<CrossfadeController?>,
    private val playbackState: MutableState<CrossfadeState>,
    private val libraryResetSignal: MutableState<Int>,
) {
    /**
     * Nothing is drawn when "id" is missing or does not parse as a Long; for example "abc" gives
     * null.
     */
    @Composable
    operator fun invoke(
            scope: AnimatedContentScope,
            backStackEntry: NavBackStackEntry,
    ) {
        // 歌单详情
        val id = backStackEntry.arguments?.getString("id")?.toLongOrNull()
        if (id != null) {
            // Starts as an empty list until the flow first emits, so the first frame can show no
            // songs. Collection pauses while the lifecycle is below STARTED.
            val playlistSongs by activity.playlistViewModel.songsIn(id)
                .collectAsStateWithLifecycle(emptyList())
            // Falls back to an empty name when no playlist with this id is in the shared list, for
            // example right after it was deleted.
            val name = playlists.value.firstOrNull { it.id == id }?.name ?: ""
            // onPlay and onRemove both use the id parsed above. onPlay converts the latest
            // collected playlistSongs, so the index matches the list on screen.
            PlaylistDetailScreen(
                name = name,
                songs = playlistSongs,
                onBack = { navController.popBackStack() },
                onDelete = {
                    activity.playlistViewModel.deletePlaylist(id)
                    navController.popBackStack()
                },
                onPlay = { index ->
                    // 从详情页整单播放
                    playTracks(
                        activity,
                        crossfadeController,
                        playbackState,
                        crossfadeDurationMs,
                        playbackSpeed,
                        playbackPitch,
                        pauseResumeFadeEnabled,
                        songEndBehavior,
                        queueEndBehavior,
                        equalizerEnabled,
                        equalizerBandLevels,
                        playlistSongs.map { song -> PlaybackTrack(song.uri, song.title, song.artist, song.durationMs) },
                        index,
                    )
                    navigateToTab(navController, libraryResetSignal, "player")
                },
                onRemove = { song -> activity.playlistViewModel.removeSong(id, song.uri) },
            )
        }
    }
}
