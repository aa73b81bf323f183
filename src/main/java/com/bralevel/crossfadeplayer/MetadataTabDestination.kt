/*
 * Supplies the album tab's content: MetadataTabScreen groups the current song list by album, and a
 * tap starts playback and then switches to the player tab. Every playback setting is held as a
 * State and read only when playTracks is called, so a tap uses whatever values are current then.
 * The shared controller and playbackState holders are passed straight through so that playTracks
 * can update them.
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
import com.bralevel.crossfadeplayer.ui.library.MetadataTabScreen

/**
 * アルバムタブの中身。
 * グループ内の曲をタップすると、そのグループを該当位置から再生して player タブへ切り替える。
 */
internal class MetadataTabDestination(
    private val activity: MainActivity,
    private val crossfadeDurationMs: State<Long>,
    private val playbackSpeed: State<Float>,
    private val playbackPitch: State<Float>,
    private val pauseResumeFadeEnabled: State<Boolean>,
    private val songEndBehavior: State<SongEndBehavior>,
    private val queueEndBehavior: State<QueueEndBehavior>,
    private val equalizerEnabled: State<Boolean>,
    private val equalizerBandLevels: State<List<Int>>,
    private val navController: NavHostController,
    private val songs: State<List<Song>>,
    private val controller: MutableState<CrossfadeController?>,
    private val playbackState: MutableState<CrossfadeState>,
    private val libraryResetSignal: MutableState<Int>,
) {
    /**
     * The parameters match a Navigation Compose route's content lambda, so the instance itself can
     * serve as that content; neither argument is read here.
     */
    @Composable
    operator fun invoke(animatedScope: AnimatedContentScope, entry: NavBackStackEntry) {
        // The tapped group's list becomes the whole queue, each Song reduced to uri, title, artist
        // and durationMs. For example, tapping the third song of a five-song album queues those
        // five starting at index 2. Playback starts before navigateToTab switches to "player".
        MetadataTabScreen(
            title = "アルバム",
            songs = songs.value,
            groupOf = { it.album },
            onSongClick = { list, index ->
                playTracks(
                    activity, controller, playbackState,
                    crossfadeDurationMs, playbackSpeed, playbackPitch, pauseResumeFadeEnabled,
                    songEndBehavior, queueEndBehavior,
                    equalizerEnabled, equalizerBandLevels,
                    list.map { PlaybackTrack(it.uri, it.title, it.artist, it.durationMs) },
                    index,
                )
                navigateToTab(navController, libraryResetSignal, "player")
            },
        )
    }
}
