/*
 * Builds the artist tab, where the library is shown grouped by each song's artist field and
 * tapping a song plays its whole group. The click handler turns the tapped group into
 * PlaybackTrack objects, then passes them with the controller, the playback state and every
 * setting holder to playTracks. It then calls navigateToTab with "player". Playback is started
 * before navigation, in that order, inside one remembered callback.
 */
package com.bralevel.crossfadeplayer

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.bralevel.crossfadeplayer.data.QueueEndBehavior
import com.bralevel.crossfadeplayer.data.Song
import com.bralevel.crossfadeplayer.data.SongEndBehavior
import com.bralevel.crossfadeplayer.playback.CrossfadeController
import com.bralevel.crossfadeplayer.playback.CrossfadeState
import com.bralevel.crossfadeplayer.playback.PlaybackTrack
import com.bralevel.crossfadeplayer.ui.library.MetadataTabScreen

class ArtistTabDestination(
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
    private val crossfadeController: MutableState<CrossfadeController?>,
    private val playbackState: MutableState<CrossfadeState>,
    private val libraryResetSignal: MutableState<Int>,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // Reading songs.value during composition subscribes this destination to the list, so a
        // changed library recomposes the screen.
        val currentSongs = songs.value
        // Remembered with no keys, so the same grouping function survives recompositions. A song
        // whose artist is null yields a null key.
        val getGroupKey: ((Song) -> String?) = remember { { it.artist } }
        // The keys are the State holder objects, not their values, so changing a setting does not
        // rebuild this lambda. The holders themselves are handed to playTracks.
        val onTrackClick: (List<Song>, Int) -> Unit = remember(
            activity,
            crossfadeDurationMs,
            playbackSpeed,
            playbackPitch,
            pauseResumeFadeEnabled,
            songEndBehavior,
            queueEndBehavior,
            equalizerEnabled,
            equalizerBandLevels,
            navController,
        ) {
            { groupSongs, index ->
                val queueTracks = groupSongs.map {
                    // map keeps order and size, so index still points at the tapped song. Tapping
                    // the third of five songs gives index 2 into a five-track queue.
                    PlaybackTrack(
                        uri = it.uri,
                        title = it.title,
                        artist = it.artist,
                        durationMs = it.durationMs,
                    )
                }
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
                    queueTracks,
                    index,
                )
                navigateToTab(
                    navController,
                    libraryResetSignal,
                    "player",
                )
            }
        }

        // The screen gets the grouping function and the click callback. The callback receives the
        // tapped song's group and its position in it.
        MetadataTabScreen(
            title = "アーティスト",
            songs = currentSongs,
            groupOf = getGroupKey,
            onSongClick = onTrackClick,
        )
    }
}
