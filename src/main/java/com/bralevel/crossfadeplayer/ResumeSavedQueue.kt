/*
 * Resumes a queue saved in history. resumeSavedQueue launches restoreQueue in the activity's
 * lifecycle scope and wires playTracks and tab navigation into it as lambdas. restoreQueue loads
 * the saved tracks and converts them to PlaybackTrack. It starts them at the saved index and
 * switches to the player tab. It then waits for a new controller and seeks it to the saved
 * position. Because playTracks first saves the current queue, resuming also records the outgoing
 * queue in history.
 */
package com.bralevel.crossfadeplayer

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavHostController

import com.bralevel.crossfadeplayer.data.QueueEndBehavior
import com.bralevel.crossfadeplayer.data.SavedQueue
import com.bralevel.crossfadeplayer.data.SongEndBehavior
import com.bralevel.crossfadeplayer.playback.CrossfadeController
import com.bralevel.crossfadeplayer.playback.CrossfadeState
import com.bralevel.crossfadeplayer.playback.PlaybackTrack
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

internal fun resumeSavedQueue(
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
    // A coroutine is needed because restoreQueue suspends while loading tracks and while waiting
    // for the controller.
    activity.lifecycleScope.launch {
        activity.restoreQueue(
            queue,
            controllerState,
            playbackStateState,
            playTracks = { tracks, startIndex ->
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
                    tracks,
                    startIndex,
                )
            },
            navigateToTab = { route -> navigateToTab(navController, libraryResetSignalState, route) },
        )
    }
}

/** 保存済みキューから再生を再開する。 */
suspend fun MainActivity.restoreQueue(
    queue: SavedQueue,
    controllerState: MutableState<CrossfadeController?>,
    playbackStateState: MutableState<CrossfadeState>,
    playTracks: (List<PlaybackTrack>, Int) -> Unit,
    navigateToTab: (String) -> Unit,
) {
    // An empty result returns without changing playback or navigation.
    val tracks = queueHistoryViewModel.getTracks(queue.id)
    if (tracks.isEmpty()) return

    val playbackTracks = tracks.map {
        PlaybackTrack(
            uri = it.uri,
            title = it.title,
            artist = it.artist,
            durationMs = it.durationMs
        )
    }

    // Captured before the start so the wait below can tell the new controller from the old one by
    // identity.
    val previousController = controllerState.value
    // The saved index is clamped into range: index 7 with 5 tracks starts at 4, and a negative
    // index starts at 0.
    playTracks(
        playbackTracks,
        queue.currentIndex.coerceIn(playbackTracks.indices)
    )

    // Navigation runs right away and does not wait for the controller to appear.
    navigateToTab("player")
    // playTracks only launches the start, so the saved position is applied to the new controller
    // once it has been handed over.
    snapshotFlow { controllerState.value }
        .first { it != null && it !== previousController }
        ?.seekTo(queue.positionMs)
}
