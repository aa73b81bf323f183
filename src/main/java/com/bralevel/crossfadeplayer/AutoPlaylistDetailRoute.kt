/*
 * Shows the songs of an automatically built playlist whose kind comes from the "type" navigation
 * argument. The route turns that argument into an AutoPlaylistType, builds the song list from the
 * library with buildAutoPlaylist, and hands it to AutoPlaylistDetailScreen. When a song is tapped,
 * the whole list becomes PlaybackTrack items, and playTracks starts playback at that index with
 * the current settings. The route then switches to the "player" tab through navigateToTab.
 */
package com.bralevel.crossfadeplayer

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.bralevel.crossfadeplayer.data.AutoPlaylistType
import com.bralevel.crossfadeplayer.data.QueueEndBehavior
import com.bralevel.crossfadeplayer.data.SongEndBehavior
import com.bralevel.crossfadeplayer.data.Song
import com.bralevel.crossfadeplayer.data.buildAutoPlaylist
import com.bralevel.crossfadeplayer.playback.CrossfadeController
import com.bralevel.crossfadeplayer.playback.CrossfadeState
import com.bralevel.crossfadeplayer.playback.PlaybackTrack
import com.bralevel.crossfadeplayer.ui.playlist.AutoPlaylistDetailScreen

/**
 * Holds State handles rather than plain values, and hands them to playTracks unchanged.
 */
class AutoPlaylistDetailRoute(
    private val navController: NavHostController,
    private val activity: MainActivity,
    private val crossfadeDurationMs: State<Long>,
    private val playbackSpeed: State<Float>,
    private val playbackPitch: State<Float>,
    private val pauseResumeFadeEnabled: State<Boolean>,
    private val songEndBehavior: State<SongEndBehavior>,
    private val queueEndBehavior: State<QueueEndBehavior>,
    private val equalizerEnabled: State<Boolean>,
    private val equalizerBandLevels: State<List<Int>>,
    private val songs: State<List<Song>>,
    private val crossfadeController: MutableState<CrossfadeController?>,
    private val playbackState: MutableState<CrossfadeState>,
    private val libraryResetSignal: MutableState<Int>,
) {
    /**
     * Nothing is drawn when the argument is missing or names no AutoPlaylistType constant, so a
     * bad route gives an empty destination.
     */
    @Composable
    operator fun invoke(
            scope: AnimatedContentScope,
            backStackEntry: NavBackStackEntry,
    ) {
        // 自动歌单详情：type 对应枚举名。
        val type = backStackEntry.arguments?.getString("type")?.let {
            // valueOf throws for a name that matches no constant, and runCatching turns that into
            // null instead of a crash; for example "type" = "foo" gives null and no screen.
            runCatching { AutoPlaylistType.valueOf(it) }.getOrNull()
        }
        if (type != null) {
            // Keyed on both the library list and the type, so the playlist is rebuilt only when
            // the library changes or a different type is shown. Reading songs.value here also
            // makes this composition recompose on library updates.
            val autoSongs = remember(songs.value, type) {
                buildAutoPlaylist(type, songs.value)
            }
            // onPlay uses the same autoSongs list the screen displays, so the tapped index points
            // at the same song in the converted track list.
            AutoPlaylistDetailScreen(
                title = type.label,
                songs = autoSongs,
                onBack = { navController.popBackStack() },
                onPlay = { index ->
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
                        autoSongs.map { song -> PlaybackTrack(song.uri, song.title, song.artist, song.durationMs) },
                        index,
                    )
                    navigateToTab(navController, libraryResetSignal, "player")
                },
            )
        }
    }
}
