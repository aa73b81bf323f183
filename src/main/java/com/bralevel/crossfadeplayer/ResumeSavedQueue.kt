package com.bralevel.crossfadeplayer

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavHostController

import com.bralevel.crossfadeplayer.data.QueueEndBehavior
import com.bralevel.crossfadeplayer.data.SavedQueue
import com.bralevel.crossfadeplayer.data.SongEndBehavior
import com.bralevel.crossfadeplayer.playback.CrossfadeController
import com.bralevel.crossfadeplayer.playback.CrossfadeState
import com.bralevel.crossfadeplayer.playback.PlaybackTrack

internal suspend fun resumeSavedQueue(
    activity: MainActivity,
    queue: SavedQueue,
    controllerState: MutableState<CrossfadeController?>,
    playbackStateState: MutableState<CrossfadeState>,
    crossfadeDurationMsState: State<Long>,
    playbackSpeedState: State<Float>,
    playbackPitchState: State<Float>,
    pauseResumeFadeEnabledState: State<Boolean>,
    songEndBehaviorState: State<SongEndBehavior>,
    queueEndBehaviorState: State<QueueEndBehavior>,
    equalizerEnabledState: State<Boolean>,
    equalizerBandLevelsState: State<List<Int>>,
    navController: NavHostController,
    libraryResetSignalState: MutableState<Int>
) {
    val tracks = activity.queueHistoryViewModel.getTracks(queue.id)
    // An empty queue plays nothing and does not navigate. This check also matters because coerceIn
    // below throws on an empty index range.
    if (tracks.isEmpty()) return

    val playbackTracks = tracks.map {
        PlaybackTrack(
            uri = it.uri,
            title = it.title,
            artist = it.artist,
            durationMs = it.durationMs
        )
    }

    // The saved index is clamped to the loaded tracks. For example, index 7 with 5 tracks starts
    // at 4, and -1 starts at 0.
    playTracks(
        activity,
        controllerState,
        playbackStateState,
        crossfadeDurationMsState,
        playbackSpeedState,
        playbackPitchState,
        pauseResumeFadeEnabledState,
        songEndBehaviorState,
        queueEndBehaviorState,
        equalizerEnabledState,
        equalizerBandLevelsState,
        playbackTracks,
        queue.currentIndex.coerceIn(playbackTracks.indices)
    )
    controllerState.value?.seekTo(queue.positionMs)

    // Switches to the player tab after playback has been requested.
    navigateToTab(navController, libraryResetSignalState, "player")
}
