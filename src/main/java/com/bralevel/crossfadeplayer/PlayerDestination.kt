/*
 * Shows the player screen as a navigation destination and connects each of its actions to the
 * right owner. Settings changes are saved through the activity's view model. Playback commands go
 * to whichever controller is currently in controllerState, and sleep-timer commands go to the
 * activity's binder. When either of those is null, the matching action silently does nothing.
 * Settings that also affect playback right now, such as speed, pitch, and song-end and queue-end
 * behavior, are saved first and then applied to the live controller, so the saved value and the
 * running player stay in step.
 */
package com.bralevel.crossfadeplayer

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.bralevel.crossfadeplayer.data.HearingSensitivityPreset
import com.bralevel.crossfadeplayer.data.QueueEndBehavior
import com.bralevel.crossfadeplayer.data.Song
import com.bralevel.crossfadeplayer.data.SongEndBehavior
import com.bralevel.crossfadeplayer.data.TitleOverflowMode
import com.bralevel.crossfadeplayer.playback.CrossfadeController
import com.bralevel.crossfadeplayer.playback.CrossfadeState
import com.bralevel.crossfadeplayer.ui.player.PlayerScreen
import kotlinx.coroutines.launch

/**
 * Implements the composable content-lambda type that NavGraphBuilder.composable expects, so an
 * instance can be passed directly as a route's content. It stores State holders rather than plain
 * values, so each composition reads whatever is current. Within this class the MutableState
 * holders are only read, apart from libraryResetSignal, which is handed to navigateToTab on back
 * navigation. playbackState, controllerState and sleepTimerEndAt are kept current by other code.
 */
internal class PlayerDestination(
    private val navController: NavHostController,
    private val activity: MainActivity,
    private val songs: State<List<Song>>,
    private val playbackPitch: State<Float>,
    private val playbackSpeed: State<Float>,
    private val playbackState: MutableState<CrossfadeState>,
    private val libraryResetSignal: MutableState<Int>,
    private val controllerState: MutableState<CrossfadeController?>,
    private val lyricsFontSizeSp: State<Int>,
    private val hearingSensitivityModeEnabled: State<Boolean>,
    private val presets: State<List<HearingSensitivityPreset>>,
    private val activePresetId: State<String?>,
    private val showRemainingTime: State<Boolean>,
    private val titleOverflowMode: State<TitleOverflowMode>,
    private val seekAssistEnabled: State<Boolean>,
    private val seekIntervalMs: State<Long>,
    private val playerSwipeGestureEnabled: State<Boolean>,
    private val keepScreenOnForLyrics: State<Boolean>,
    private val sleepTimerEndAt: MutableState<Long?>,
    private val songEndBehavior: State<SongEndBehavior>,
    private val queueEndBehavior: State<QueueEndBehavior>,
) : @Composable (
    AnimatedContentScope,
    NavBackStackEntry,
) -> Unit {
    /**
     * Every State.value passed as a plain parameter is read during composition, so Compose
     * recomposes this destination whenever any of them changes. The callbacks instead read
     * controllerState.value, playbackState.value and activity.binder when they run, not when they
     * are created. For example, a controller bound after the screen first appeared is still
     * reached by the next play or seek tap. onMarkLyricFix runs markLyricFix in the activity's
     * lifecycleScope, so that work is cancelled if the activity is destroyed. The settings and
     * extras routes are pushed onto the current back stack with navController.navigate. Back, by
     * contrast, goes through navigateToTab to the "library" tab.
     */
    @Composable
    override fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // A speed change pairs the new speed with the current pitch (and the reverse), because
        // setPlaybackParams always takes both. The setting is persisted first, then pushed to the
        // live controller. Loop points use playbackState's last reported positionMs, which can
        // trail the live playback position. onMarkLyricFix records only when the playing song's uri
        // matches a song in the library list; otherwise, or with nothing playing, it does nothing.
        PlayerScreen(
            state = playbackState.value,
            onBack = { navigateToTab(navController, libraryResetSignal, "library") },
            onTogglePlayPause = { controllerState.value?.togglePlayPause() },
            onStop = { controllerState.value?.stopEverything() },
            onNext = { controllerState.value?.skipToNext() },
            onPrevious = { controllerState.value?.skipToPrevious() },
            onSeek = { controllerState.value?.seekTo(it) },
            lyricsFontSizeSp = lyricsFontSizeSp.value,
            onLyricsFontSizeChange = { activity.viewModel.setLyricsFontSizeSp(it) },
            onMarkLyricFix = { positionMs ->
                val current = playbackState.value.current
                val song = songs.value.firstOrNull { it.uri == current?.uri }
                if (song != null) activity.lifecycleScope.launch { activity.markLyricFix(song, positionMs) }
            },
            hearingSensitivityModeEnabled = hearingSensitivityModeEnabled.value,
            onHearingSensitivityModeEnabledChange = { activity.viewModel.setHearingSensitivityModeEnabled(it) },
            presets = presets.value,
            activePresetId = activePresetId.value,
            onActivePresetIdChange = { activity.viewModel.setActivePresetId(it) },
            onOpenHearingSettings = { navController.navigate("hearing_sensitivity_settings") },
            onOpenPlaybackExtras = { navController.navigate("playback_extras") },
            showRemainingTime = showRemainingTime.value,
            onShowRemainingTimeChange = { activity.viewModel.setShowRemainingTime(it) },
            titleOverflowMode = titleOverflowMode.value,
            onTitleOverflowModeChange = { activity.viewModel.setTitleOverflowMode(it) },
            seekAssistEnabled = seekAssistEnabled.value,
            onSeekAssistEnabledChange = { activity.viewModel.setSeekAssistEnabled(it) },
            seekIntervalMs = seekIntervalMs.value,
            playerSwipeGestureEnabled = playerSwipeGestureEnabled.value,
            keepScreenOnForLyrics = keepScreenOnForLyrics.value,
            playbackSpeed = playbackSpeed.value,
            onPlaybackSpeedChange = {
                activity.viewModel.setPlaybackSpeed(it)
                controllerState.value?.setPlaybackParams(it, playbackPitch.value)
            },
            playbackPitch = playbackPitch.value,
            onPlaybackPitchChange = {
                activity.viewModel.setPlaybackPitch(it)
                controllerState.value?.setPlaybackParams(playbackSpeed.value, it)
            },
            hasLoop = controllerState.value?.hasLoop == true,
            onSetLoopStart = { controllerState.value?.setLoopStart(playbackState.value.positionMs) },
            onSetLoopEnd = { controllerState.value?.setLoopEnd(playbackState.value.positionMs) },
            onClearLoop = { controllerState.value?.clearLoop() },
            sleepTimerEndAt = sleepTimerEndAt.value,
            onStartSleepTimer = { activity.binder?.startSleepTimer(it) },
            onCancelSleepTimer = { activity.binder?.cancelSleepTimer() },
            songEndBehavior = songEndBehavior.value,
            onSongEndBehaviorChange = {
                activity.viewModel.setSongEndBehavior(it)
                controllerState.value?.setSongEndBehavior(it)
            },
            queueEndBehavior = queueEndBehavior.value,
            onQueueEndBehaviorChange = {
                activity.viewModel.setQueueEndBehavior(it)
                controllerState.value?.setQueueEndBehavior(it)
            },
        )
    }
}
