package com.bralevel.crossfadeplayer

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.lifecycle.lifecycleScope

import com.bralevel.crossfadeplayer.data.QueueEndBehavior
import com.bralevel.crossfadeplayer.data.SongEndBehavior
import com.bralevel.crossfadeplayer.playback.BackgroundSoundSelection
import com.bralevel.crossfadeplayer.playback.CrossfadeController
import com.bralevel.crossfadeplayer.playback.CrossfadeState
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
    // The launch returns at once, so this function finishes before startPlaylist runs and before
    // controllerState is written.
    activity.lifecycleScope.launch {
        val app = activity.application as CrossfadePlayerApp
        val settingsStore = app.repository.settingsStore

        // Each setting is read once with first(); later changes do not affect the playlist started
        // here.
        val hearingSens = settingsStore.observeHearingSensitivityModeEnabled().first()
        val activePresetId = settingsStore.observeActivePresetId().first()
        val presetsList = settingsStore.observePresets().first()

        // A missing or unknown preset id gives null here, which makes every value below fall back
        // to its default.
        val activePreset = presetsList.find { it.id == activePresetId }

        // Determine active configuration; fixed defaults apply when no preset matches
        val effectiveMode = if (!hearingSens) TransitionMode.NORMAL else (activePreset?.mode ?: TransitionMode.CROSSFADE_ONLY)
        // A matching preset supplies duration, background sound and volume even when hearing
        // sensitivity is off; only the mode is forced to NORMAL.
        val effectiveDurationMs = activePreset?.transitionDurationMs ?: crossfadeDurationMsState.value
        val effectiveBgSoundName = activePreset?.backgroundSoundSelection ?: "synth:WHITE"
        val effectiveBgVolume = activePreset?.backgroundVolume ?: 0.4f

        // With no binder the controller is null, so controllerState is set to null and the
        // equalizer step is skipped too.
        val controller = activity.binder?.startPlaylist(
            tracks,
            startIndex,
            effectiveDurationMs,
            effectiveMode,
            BackgroundSoundSelection.parse(effectiveBgSoundName),
            effectiveBgVolume,
            playbackSpeedState.value,
            playbackPitchState.value,
            pauseResumeFadeEnabledState.value,
            songEndBehaviorState.value,
            queueEndBehaviorState.value
        )
        controllerState.value = controller
        // This runs after startPlaylist, so the equalizer values are sent once the new playlist
        // exists.
        activity.binder?.applyEqualizerSettings(
            equalizerEnabledState.value,
            equalizerBandLevelsState.value
        )
    }
}
