/*
 * Starts a new playlist on the playback service after saving the queue that is loaded now into
 * queue history, so that queue can be resumed later. playTracks takes that snapshot, starts the
 * service, and then launches startPlayback in the activity's lifecycle scope. startPlayback reads
 * the hearing-sensitivity flag and presets from the settings store and works out the transition
 * settings. It asks the binder to start the playlist, publishes the returned controller into
 * controllerState, and then applies the equalizer settings.
 */
package com.bralevel.crossfadeplayer

import android.content.Intent
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.lifecycle.lifecycleScope

import com.bralevel.crossfadeplayer.data.QueueEndBehavior
import com.bralevel.crossfadeplayer.data.SongEndBehavior
import com.bralevel.crossfadeplayer.playback.BackgroundSoundSelection
import com.bralevel.crossfadeplayer.playback.CrossfadeController
import com.bralevel.crossfadeplayer.playback.CrossfadeState
import com.bralevel.crossfadeplayer.playback.PlaybackService
import com.bralevel.crossfadeplayer.playback.PlaybackTrack
import com.bralevel.crossfadeplayer.data.TransitionMode

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

internal fun playTracks(
    activity: MainActivity,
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
    tracks: List<PlaybackTrack>,
    startIndex: Int
) {
    (controllerState.value?.tracks?.takeIf { it.isNotEmpty() })?.let { current ->
        val autoName =
            if (current.size > 1) {
                "${current.first().title} 他${current.size - 1}曲"
            } else {
                current.first().title
            }
        // A queue is saved only when a controller exists and holds tracks. The name is the first
        // title plus the count of the other tracks, so four tracks give the first title followed
        // by 3, and a single track gives just its title. The index and position come from the last
        // published playback state.
        activity.queueHistoryViewModel.saveQueue(
            name = autoName,
            tracks = current,
            currentIndex = playbackStateState.value.queueIndex,
            positionMs = playbackStateState.value.positionMs,
        )
    }
    // Started as a started service before the coroutine runs; the playlist itself reaches the
    // service through binder in startPlayback.
    activity.startService(Intent(activity, PlaybackService::class.java))
    // The launch returns at once, so this function finishes before startPlaylist runs and before
    // controllerState is written. Launched in lifecycleScope, so the playback start is cancelled
    // if the activity is destroyed first.
    activity.lifecycleScope.launch {
        // The state values are read inside the coroutine, so they reflect the moment it runs, not
        // the moment playTracks was called.
        activity.startPlayback(
            tracks,
            startIndex,
            crossfadeDurationMsState.value,
            playbackSpeedState.value,
            playbackPitchState.value,
            pauseResumeFadeEnabledState.value,
            songEndBehaviorState.value,
            queueEndBehaviorState.value,
            controllerState,
            equalizerEnabledState.value,
            equalizerBandLevelsState.value,
        )
    }
}

suspend fun MainActivity.startPlayback(
    tracks: List<PlaybackTrack>,
    startIndex: Int,
    crossfadeDurationMs: Long,
    playbackSpeed: Float,
    playbackPitch: Float,
    pauseResumeFadeEnabled: Boolean,
    songEndBehavior: SongEndBehavior,
    queueEndBehavior: QueueEndBehavior,
    controllerState: MutableState<CrossfadeController?>,
    equalizerEnabled: Boolean,
    equalizerBandLevels: List<Int>,
) {
    val app = application as CrossfadePlayerApp
    val settingsStore = app.repository.settingsStore

    // Each setting is read once with first(), so later changes do not affect this start.
    val hearingSens = settingsStore.observeHearingSensitivityModeEnabled().first()
    val activePresetId = settingsStore.observeActivePresetId().first()
    val presetsList = settingsStore.observePresets().first()

    // An id that matches no preset leaves activePreset null, and the defaults below then apply.
    val activePreset = presetsList.find { it.id == activePresetId }

    // Determine active configuration; fixed defaults apply when no preset matches
    val effectiveMode = if (!hearingSens) TransitionMode.NORMAL else (activePreset?.mode ?: TransitionMode.CROSSFADE_ONLY)
    // The duration comes from the preset even when hearingSens is off, and only the mode is forced
    // to NORMAL. For example, with hearingSens on and no matching preset, the result is
    // CROSSFADE_ONLY, the passed crossfadeDurationMs, the "synth:WHITE" sound and a volume of 0.4.
    val effectiveDurationMs = activePreset?.transitionDurationMs ?: crossfadeDurationMs
    val effectiveBgSoundSelection = activePreset?.backgroundSoundSelection ?: "synth:WHITE"
    val effectiveBgVolume = activePreset?.backgroundVolume ?: 0.4f

    // If binder is null, startPlaylist is skipped and null is written to controllerState.
    val controller = binder?.startPlaylist(
        tracks,
        startIndex,
        effectiveDurationMs,
        effectiveMode,
        BackgroundSoundSelection.parse(effectiveBgSoundSelection),
        effectiveBgVolume,
        playbackSpeed,
        playbackPitch,
        pauseResumeFadeEnabled,
        songEndBehavior,
        queueEndBehavior
    )
    controllerState.value = controller
    // Applied only after startPlaylist has returned.
    binder?.applyEqualizerSettings(
        equalizerEnabled,
        equalizerBandLevels
    )
}
