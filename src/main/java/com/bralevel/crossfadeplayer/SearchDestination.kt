/*
 * Supplies the search route's content: SearchScreen filters the current song list, Back pops the
 * back stack, and picking a result starts playback, then switches to the player tab. Playback
 * settings and the shared controller and playbackState holders are passed through to playTracks
 * unchanged, as in the other tab destinations.
 */
package com.bralevel.crossfadeplayer

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.bralevel.crossfadeplayer.data.QueueEndBehavior
import com.bralevel.crossfadeplayer.data.Song
import com.bralevel.crossfadeplayer.data.SongEndBehavior
import com.bralevel.crossfadeplayer.playback.CrossfadeController
import com.bralevel.crossfadeplayer.playback.CrossfadeState
import com.bralevel.crossfadeplayer.playback.PlaybackTrack
import com.bralevel.crossfadeplayer.ui.library.SearchScreen

/**
 * 検索画面（NavHost の "search" ルート）の中身。
 * 検索結果の曲をタップすると、全曲リストをその曲の位置から再生して player タブへ切り替える。
 */
internal class SearchDestination(
    private val navController: NavHostController,
    private val songs: State<List<Song>>,
    private val activity: MainActivity,
    private val crossfadeDurationMs: State<Long>,
    private val playbackSpeed: State<Float>,
    private val playbackPitch: State<Float>,
    private val pauseResumeFadeEnabled: State<Boolean>,
    private val songEndBehavior: State<SongEndBehavior>,
    private val queueEndBehavior: State<QueueEndBehavior>,
    private val equalizerEnabled: State<Boolean>,
    private val equalizerBandLevels: State<List<Int>>,
    private val controller: MutableState<CrossfadeController?>,
    private val playbackState: MutableState<CrossfadeState>,
    private val libraryResetSignal: MutableState<Int>,
) {
    /**
     * The parameters match a Navigation Compose route's content lambda; neither argument is read
     * in the body.
     */
    @Composable
    operator fun invoke(animatedScope: AnimatedContentScope, entry: NavBackStackEntry) {
        // A picked result queues the entire library rather than just the matches. Both the tracks
        // and the start index come from songs.value at tap time, and the index is the first song
        // with the same uri. For example, a match at position 40 of 200 songs starts the 200-track
        // queue at index 40. With duplicate uris the earliest copy wins. If no uri matches,
        // indexOfFirst gives -1 and that value is passed to playTracks as is.
        SearchScreen(
            songs = songs.value,
            onBack = { navController.popBackStack() },
            onPlaySong = { song ->
                val tracks = songs.value.map { PlaybackTrack(it.uri, it.title, it.artist, it.durationMs) }
                val index = songs.value.indexOfFirst { it.uri == song.uri }
                playTracks(
                    activity, controller, playbackState,
                    crossfadeDurationMs, playbackSpeed, playbackPitch, pauseResumeFadeEnabled,
                    songEndBehavior, queueEndBehavior,
                    equalizerEnabled, equalizerBandLevels,
                    tracks, index,
                )
                navigateToTab(navController, libraryResetSignal, "player")
            },
        )
    }
}
