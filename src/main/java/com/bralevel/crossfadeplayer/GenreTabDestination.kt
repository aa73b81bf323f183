/*
 * Builds the genre tab, where songs are grouped by their genre field and tapping one starts
 * playback of every song in that genre. A remembered callback maps the group to PlaybackTrack
 * entries and calls playTracks with the shared controller, state and setting holders. Only after
 * that does it call navigateToTab with the "player" route and the library reset signal.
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

class GenreTabDestination(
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
        // The list is read during composition, so any replacement of the songs state redraws the
        // tab with the new grouping.
        val currentSongs = songs.value
        // The key function is created once and reused. Songs whose genre is null return a null
        // key.
        val getGroupKey: ((Song) -> String?) = remember { { it.genre } }
        // Keyed on holder identities rather than values, so adjusting speed, pitch or equalizer
        // settings keeps this same callback instance.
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
                    // The genre itself is not copied into the track; only uri, title, artist and
                    // duration go into the queue. Order is preserved, so index 0 is the group's
                    // first song.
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

        // The title, songs, grouping function and click callback are the only inputs. The scope
        // and entry parameters are not passed on.
        MetadataTabScreen(
            title = "ジャンル",
            songs = currentSongs,
            groupOf = getGroupKey,
            onSongClick = onTrackClick,
        )
    }
}
