/*
 * Plays a playlist through two ExoPlayer instances: the front one is audible and the back one
 * holds the next track, prepared but silent. A coroutine watch loop polls the front player every
 * 100 ms, publishes position into a StateFlow, applies the A-B loop, handles song-end and
 * queue-end behavior, and launches a crossfade or gap transition near the end of a track. A
 * transition flips frontIsA, so front() and back() swap roles, and then it preloads the following
 * track into the new back player. Pause, resume and sleep-timer fades share one job slot, and the
 * watch loop holds off transitions while that job runs. playFromIndex starts the watch loop, and
 * release cancels the jobs and frees both players.
 */
package com.bralevel.crossfadeplayer.playback

import android.content.Context
import android.util.Log

import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

import com.bralevel.crossfadeplayer.data.QueueEndBehavior
import com.bralevel.crossfadeplayer.data.SongEndBehavior
import com.bralevel.crossfadeplayer.data.TransitionMode

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * crossfadeDurationMs is used twice: as the window before a track's end in which a transition
 * starts, and as the upper bound on the fade length.
 */
class CrossfadeController(
    context: Context,
    initialPlaylist: List<PlaybackTrack>,
    private val crossfadeDurationMs: Long = 3_000L,
    private var transitionMode: TransitionMode = TransitionMode.CROSSFADE_ONLY,
    private var backgroundSoundPlayer: BackgroundSoundPlayer? = null,
    private var backgroundVolume: Float = 0.4f,
    private val pauseResumeFadeEnabled: Boolean = true,
    private var songEndBehavior: SongEndBehavior = SongEndBehavior.PLAY_NEXT,
    private var queueEndBehavior: QueueEndBehavior = QueueEndBehavior.STOP
) {
    private val appContext = context.applicationContext
    /**
     * Every job runs on the main dispatcher, so the polling loop, the fades and the public calls
     * take turns on one thread and never touch the players at the same time; SupervisorJob keeps a
     * failing job from cancelling the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    private val playerA = ExoPlayer.Builder(appContext).build()
    // playerB shares audioSessionId with playerA.
    private val playerB = ExoPlayer.Builder(appContext).build().apply {
        setAudioSessionId(playerA.audioSessionId)
    }

    /**
     * Flipped only when a transition completes; front() and back() resolve against it on every
     * call, so code must re-read them after a swap rather than keep old references.
     */
    private var frontIsA = true
    private var watchJob: Job? = null
    private var crossfadeJob: Job? = null
    /**
     * Shared by togglePlayPause and fadeOutAndPause; pause and resume cancel it, and the watch
     * loop starts no transition while it is active.
     */
    private var pauseResumeFadeJob: Job? = null
    /**
     * Stays -1 until the first playFromIndex, so a preload at that point would target index 0.
     */
    private var currentIndex = -1
    private var playlist: List<PlaybackTrack> = initialPlaylist
    /**
     * Both loop bounds are cleared on every track change, whether through playFromIndex or a
     * transition.
     */
    private var loopStartMs: Long? = null
    private var loopEndMs: Long? = null

    private val _state = MutableStateFlow(CrossfadeState())
    val state: StateFlow<CrossfadeState> = _state
    val tracks: List<PlaybackTrack> get() = playlist
    /**
     * Both players share this session id, so it covers whichever one is currently in front.
     */
    val audioSessionId: Int get() = playerA.audioSessionId
    val hasLoop: Boolean get() = loopStartMs != null && loopEndMs != null

    fun setSongEndBehavior(behavior: SongEndBehavior) {
        songEndBehavior = behavior
    }

    fun setQueueEndBehavior(behavior: QueueEndBehavior) {
        queueEndBehavior = behavior
    }

    fun attachBackgroundSoundPlayer(player: BackgroundSoundPlayer?) {
        backgroundSoundPlayer = player
    }

    fun updateTransitionSettings(
        mode: TransitionMode,
        volume: Float,
        fadeInMs: Long = 2_000L
    ) {
        transitionMode = mode
        backgroundVolume = volume
        // For every mode except CONSTANT_BACKGROUND the background is muted at once, even if a gap
        // transition is partway through its fade.
        when (mode) {
            TransitionMode.CONSTANT_BACKGROUND -> {
                backgroundSoundPlayer?.fadeTo(volume, fadeInMs)
            }
            TransitionMode.NORMAL,
            TransitionMode.CROSSFADE_ONLY,
            TransitionMode.GAP_ONLY_BACKGROUND -> {
                // Background sound is controlled by the transition logic for these modes.
                // Ensure it is silenced immediately.
                backgroundSoundPlayer?.setVolumeImmediate(0f)
            }
        }
    }

    fun setPlaybackParams(speed: Float, pitch: Float) {
        val params = PlaybackParameters(speed, pitch)
        playerA.playbackParameters = params
        // Both players are set so the incoming track keeps the same speed and pitch after a swap.
        playerB.playbackParameters = params
    }

    fun setLoopStart(positionMs: Long) {
        loopStartMs = positionMs
        // An existing end at or before the new start is dropped; for example, with end 20000,
        // setting the start to 30000 clears the end.
        if (loopEndMs != null && loopEndMs!! <= positionMs) loopEndMs = null
    }

    fun setLoopEnd(positionMs: Long) {
        val start = loopStartMs ?: return
        // An end is ignored when no start is set or when it is not after the start, so a stored
        // loop always has start < end.
        if (positionMs > start) loopEndMs = positionMs
    }

    fun clearLoop() {
        loopStartMs = null
        loopEndMs = null
    }

    fun removeTrack(index: Int) {
        // The current track cannot be removed.
        if (index < 0 || index >= playlist.size || index == currentIndex) return
        // Computed before the removal because the back player holds the track at currentIndex + 1.
        val wasPreloadedNext = index == currentIndex + 1
        playlist = playlist.toMutableList().also { it.removeAt(index) }
        // Keeps currentIndex on the same track; for example, removing index 2 while index 5 plays
        // moves the current track to index 4.
        if (index < currentIndex) currentIndex--
        if (wasPreloadedNext) prepareNextIntoBack()
        _state.value = _state.value.copy(queueIndex = currentIndex)
    }

    private fun front(): ExoPlayer = if (frontIsA) playerA else playerB
    private fun back(): ExoPlayer = if (frontIsA) playerB else playerA

    fun playFromIndex(index: Int) {
        if (index !in playlist.indices) return
        currentIndex = index
        // A running transition is cancelled so that it cannot swap players or change currentIndex
        // after this jump.
        crossfadeJob?.cancel()
        clearLoop()

        val track = playlist[index]
        Log.d(TAG, "playFromIndex: index=$index title=${track.title}")

        front().apply {
            setMediaItem(MediaItem.fromUri(track.uri))
            // Full volume is restored because a cancelled fade or crossfade may have left the
            // front player lowered.
            volume = 1f
            prepare()
            playWhenReady = true
        }
        back().apply {
            // The back player may have been audible in a cancelled crossfade; it is stopped and
            // cleared before it is preloaded again.
            stop()
            clearMediaItems()
        }

        prepareNextIntoBack()
        // Publishes a fresh state at position 0; the watch loop fills in duration and position
        // once the player is READY.
        publishState(track, isPlaying = true, positionMs = 0)
        when (transitionMode) {
            TransitionMode.CONSTANT_BACKGROUND -> {
                backgroundSoundPlayer?.fadeTo(backgroundVolume, crossfadeDurationMs)
            }
            TransitionMode.NORMAL,
            TransitionMode.CROSSFADE_ONLY -> {
                // Ambient background must NOT start during single-song playback.
                backgroundSoundPlayer?.setVolumeImmediate(0f)
            }
            TransitionMode.GAP_ONLY_BACKGROUND -> {
                // Background only appears during actual gaps between songs; one that a skip cut
                // short before its fade-out is silenced here.
                backgroundSoundPlayer?.setVolumeImmediate(0f)
            }
        }
        // Restarting the loop replaces any earlier watch job, including the one that may have
        // called this method.
        startWatching()
    }

    fun togglePlayPause() {
        val p = front()
        // An in-progress crossfade is stopped before toggling so that the back player does not
        // keep playing while paused.
        stopCrossfadeInProgress()
        if (!pauseResumeFadeEnabled) {
            pauseResumeFadeJob?.cancel()
            p.playWhenReady = !p.playWhenReady
            if (p.playWhenReady) restoreBackgroundSoundIfNeeded()
            _state.value = _state.value.copy(isPlaying = p.playWhenReady)
            return
        }

        // Pausing fades the volume to 0 before clearing playWhenReady; resuming sets playWhenReady
        // first and then fades in from 0 regardless of the previous volume.
        if (p.playWhenReady) {
            pauseResumeFadeJob?.cancel()
            pauseResumeFadeJob = scope.launch {
                fadeVolume(p, p.volume, 0f)
                p.playWhenReady = false
            }
        } else {
            pauseResumeFadeJob?.cancel()
            p.playWhenReady = true
            pauseResumeFadeJob = scope.launch { fadeVolume(p, 0f, 1f) }
            restoreBackgroundSoundIfNeeded()
        }
        _state.value = _state.value.copy(isPlaying = p.playWhenReady)
    }

    /**
     * The back player plays only during a crossfade. Pausing stops the crossfade with it; the
     * watch loop starts it again after resume.
     */
    private fun stopCrossfadeInProgress() {
        // The back player's playWhenReady is true only while a transition is running, so it serves
        // as the test for one in progress.
        if (back().playWhenReady) { crossfadeJob?.cancel(); back().playWhenReady = false }
    }

    /** Restores background sound when playback resumes in CONSTANT_BACKGROUND mode. */
    private fun restoreBackgroundSoundIfNeeded() {
        if (transitionMode == TransitionMode.CONSTANT_BACKGROUND) {
            backgroundSoundPlayer?.fadeTo(backgroundVolume, 400L)
        }
    }

    /**
     * Writes five volume values at t = 0, 0.25, 0.5, 0.75 and 1, each followed by a 50 ms delay
     * (200 / 4), so the fade takes about 250 ms and ends on the target value.
     */
    private suspend fun fadeVolume(player: ExoPlayer, from: Float, to: Float) {
        val steps = 4
        repeat(steps + 1) { i ->
            val t = i / steps.toFloat()
            player.volume = from + (to - from) * t
            delay(PAUSE_RESUME_FADE_MS / steps)
        }
    }

    /**
     * Fades from the current volume rather than from 1, so a ducked player fades from its ducked
     * level.
     */
    fun fadeOutAndPause(fadeMs: Long = SLEEP_TIMER_FADE_MS) {
        val p = front()
        pauseResumeFadeJob?.cancel()
        stopCrossfadeInProgress()
        pauseResumeFadeJob = scope.launch {
            // With the default 8000 ms there are 40 steps of 200 ms (41 volume writes); short
            // fades keep at least 4 steps, so 400 ms gives 4 steps of 100 ms.
            val steps = (fadeMs / PAUSE_RESUME_FADE_MS).toInt().coerceAtLeast(4)
            val startVol = p.volume
            repeat(steps + 1) { i ->
                val t = i / steps.toFloat()
                p.volume = startVol * (1f - t)
                delay(fadeMs / steps)
            }
            p.playWhenReady = false
            // Volume is reset to 1 after pausing so that a later resume is audible.
            p.volume = 1f
            _state.value = _state.value.copy(isPlaying = false)
        }
    }

    fun pause() {
        pauseResumeFadeJob?.cancel()
        stopCrossfadeInProgress()
        // Volume is reset because a cancelled fade may have left it partly lowered.
        front().volume = 1f
        front().playWhenReady = false
        _state.value = _state.value.copy(isPlaying = false)
    }

    fun resume() {
        pauseResumeFadeJob?.cancel()
        front().volume = 1f
        // Resumes at once with no fade; the watch loop starts any pending crossfade again on its
        // next poll.
        front().playWhenReady = true
        restoreBackgroundSoundIfNeeded()
        _state.value = _state.value.copy(isPlaying = true)
    }

    /** Stops playback with a fast background-sound fade. */
    fun stopEverything() {
        pause()
        // pause() does not touch the background player, so it is faded out separately here.
        backgroundSoundPlayer?.fadeTo(0f, 150L)
    }

    /** Instantly sets main player volume for ducking (no jobs, no background player touch). */
    fun setDuckVolume(volume: Float) {
        // Any later fade, crossfade or playFromIndex overwrites this value.
        front().volume = volume
    }

    fun seekTo(positionMs: Long) {
        front().seekTo(positionMs)
        // Position is published at once; a seek past the loop end makes the next poll jump back to
        // the loop start.
        _state.value = _state.value.copy(positionMs = positionMs)
    }

    fun skipToNext() {
        val nextIdx = currentIndex + 1
        // No wrap-around: skipping past the last track does nothing, whatever queueEndBehavior is
        // set to.
        if (nextIdx < playlist.size) { crossfadeJob?.cancel(); playFromIndex(nextIdx) }
    }

    fun skipToPrevious() {
        val prevIdx = currentIndex - 1
        if (prevIdx in playlist.indices) { crossfadeJob?.cancel(); playFromIndex(prevIdx) }
    }

    fun release() {
        watchJob?.cancel()
        crossfadeJob?.cancel()
        pauseResumeFadeJob?.cancel()
        playerA.release()
        // The coroutine scope is not cancelled here, and both players are unusable after this
        // call.
        playerB.release()
    }

    private fun prepareNextIntoBack() {
        val nextIndex = currentIndex + 1
        if (nextIndex !in playlist.indices) return // QueueEndBehavior handles any loop

        val nextTrack = playlist[nextIndex]
        Log.d(TAG, "prepareNextIntoBack: nextIndex=$nextIndex title=${nextTrack.title}")
        back().apply {
            setMediaItem(MediaItem.fromUri(nextTrack.uri))
            // Prepared silent and paused, so the track is buffered before a transition needs it.
            volume = 0f
            prepare()
            playWhenReady = false
        }
    }

    private fun startWatching() {
        watchJob?.cancel()
        watchJob = scope.launch {
            while (isActive) {
                // Because of the 100 ms poll, a transition can start up to about 100 ms into its
                // window; the remaining time measured at that poll is passed in as the available
                // fade time.
                delay(100)
                val p = front()

                // ── END-BEHAVIOR: detect song end ────────────────────────────
                // Only act when no crossfade is already running to avoid double-trigger
                if (p.playbackState == Player.STATE_ENDED && crossfadeJob?.isActive != true) {
                    Log.d(TAG, "STATE_ENDED fired! index=$currentIndex songEndBehavior=$songEndBehavior duration=${p.duration} position=${p.currentPosition}")
                    when (songEndBehavior) {
                        SongEndBehavior.REPEAT_SONG -> {
                            // REPEAT_SONG restarts the same player, so the back-player preload and
                            // the loop points stay as they are.
                            p.seekTo(0)
                            p.playWhenReady = true
                        }
                        SongEndBehavior.PLAY_NEXT,
                        SongEndBehavior.ADVANCE_AND_STOP -> {
                            val nextIdx = currentIndex + 1
                            if (nextIdx in playlist.indices) {
                                // playFromIndex replaces watchJob and cancels this coroutine, but
                                // the lines below still run because cancellation only takes effect
                                // at the next delay or isActive check.
                                playFromIndex(nextIdx)
                                // ADVANCE_AND_STOP: stay on new track but pause immediately
                                if (songEndBehavior == SongEndBehavior.ADVANCE_AND_STOP) {
                                    front().playWhenReady = false
                                    _state.value = _state.value.copy(isPlaying = false)
                                }
                            } else {
                                // End of queue
                                when (queueEndBehavior) {
                                    // The player stays ENDED, so this branch runs again on every
                                    // poll and republishes isPlaying = false.
                                    QueueEndBehavior.STOP -> _state.value = _state.value.copy(isPlaying = false) // stay finished
                                    QueueEndBehavior.REPEAT_QUEUE -> playFromIndex(0)
                                }
                            }
                        }
                        SongEndBehavior.STOP -> _state.value = _state.value.copy(isPlaying = false) // stay finished
                    }
                } else if (p.playbackState == Player.STATE_BUFFERING) {
                    Log.d(TAG, "front is BUFFERING at position=${p.currentPosition}")
                } else if (p.playbackState == Player.STATE_READY) {
                    val duration = p.duration
                    // A duration that is not positive means the duration is not yet known
                    // (ExoPlayer reports C.TIME_UNSET), so position publishing and transitions
                    // wait for it.
                    if (duration > 0) {
                        val remaining = duration - p.currentPosition
                        _state.value = _state.value.copy(
                            isPlaying = p.isPlaying,
                            positionMs = p.currentPosition,
                            durationMs = duration
                        )

                        // A-B Loop
                        val loopEnd = loopEndMs
                        val loopStart = loopStartMs
                        if (loopEnd != null && loopStart != null && p.currentPosition >= loopEnd) {
                            // On a poll that jumps back, no transition is checked.
                            p.seekTo(loopStart)
                        } else {
                            if (remaining < 5000) {
                                Log.d(TAG, "watch: index=$currentIndex duration=$duration position=${p.currentPosition} remaining=$remaining crossfadeJobActive=${crossfadeJob?.isActive} backState=${back().playbackState}")
                            }

                            val queueSize = playlist.size
                            // Also true at currentIndex -1 when the playlist is not empty, because
                            // the range starts at 0.
                            val hasNext = currentIndex + 1 in 0 until queueSize
                            // Crossfade (or gap) only applies in PLAY_NEXT mode
                            val isPlayNext = songEndBehavior == SongEndBehavior.PLAY_NEXT
                            // Transitions run only under PLAY_NEXT while the front player is set
                            // to play and no pause or resume fade is running.
                            if (!isPlayNext || !p.playWhenReady || pauseResumeFadeJob?.isActive == true) {
                                // REPEAT_SONG / STOP / ADVANCE_AND_STOP, paused or fading → no crossfade
                            } else {
                                // Branch on transition mode
                                when {
                                    transitionMode == TransitionMode.NORMAL -> {
                                        // Plain sequential playback — no crossfade, no gap, no background
                                    }
                                    transitionMode == TransitionMode.GAP_ONLY_BACKGROUND -> {
                                        // Background sound fills the gap — no crossfade, just a clean cut
                                        if (hasNext && remaining in 0L..crossfadeDurationMs && crossfadeJob?.isActive != true) {
                                            Log.d(TAG, "beginGapTransition triggered: remaining=$remaining")
                                            beginGapTransition(remaining.coerceAtLeast(0L))
                                        }
                                    }
                                    transitionMode == TransitionMode.CROSSFADE_ONLY -> {
                                        // Crossfade during last N seconds of song
                                        if (hasNext && remaining in 0L..crossfadeDurationMs && crossfadeJob?.isActive != true) {
                                            Log.d(TAG, "beginCrossfade triggered: remaining=$remaining")
                                            beginCrossfade(remaining.coerceAtLeast(0L))
                                        }
                                    }
                                    else -> {
                                        // CONSTANT_BACKGROUND — crossfade during last N seconds, background keeps playing
                                        if (hasNext && remaining in 0L..crossfadeDurationMs && crossfadeJob?.isActive != true) {
                                            Log.d(TAG, "beginCrossfade triggered: remaining=$remaining")
                                            beginCrossfade(remaining.coerceAtLeast(0L))
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private fun beginCrossfade(availableMs: Long) {
        // The fade length is bounded to the range 200 ms to crossfadeDurationMs; for example, 2950
        // ms remaining gives 2950 ms, and 120 ms remaining gives 200 ms.
        val fadeMs = availableMs.coerceAtMost(crossfadeDurationMs).coerceAtLeast(200L)
        Log.d(TAG, "beginCrossfade: availableMs=$availableMs fadeMs=$fadeMs backState=${back().playbackState}")
        crossfadeJob = scope.launch {
            val nextIndex = currentIndex + 1
            // currentIndex is read when the job starts; if the next index no longer exists, the
            // job exits without touching the players.
            val nextTrack = playlist.getOrNull(nextIndex) ?: return@launch

            // The back player starts at volume 0, as it was left by prepareNextIntoBack.
            back().playWhenReady = true

            // Each step lasts 50 ms, so 2950 ms gives 59 steps; at the midpoint the outgoing
            // volume is cos(π/4) ≈ 0.71 and the incoming volume is already 1.
            val steps = (fadeMs / 50).toInt().coerceAtLeast(1)
            repeat(steps) { i ->
                val t = (i + 1).toFloat() / steps
                // Equal-power crossfade using quarter-sine curves.
                val outVol = Math.cos(t * Math.PI / 2.0).toFloat()
                // Fade-in reaches full volume halfway through so the two tracks overlap.
                val tIn = (t * 2f).coerceAtMost(1f)
                val inVol = Math.sin(tIn * Math.PI / 2.0).toFloat()
                front().volume = outVol
                back().volume = inVol
                delay(50)
            }

            // By now the outgoing volume is cos(π/2) ≈ 0; stopping and clearing this player frees
            // it to become the next back player.
            front().stop()
            front().clearMediaItems()

            currentIndex = nextIndex
            // Loop points apply to the outgoing track only.
            clearLoop()
            // The swap must come before publishState and prepareNextIntoBack, since both go
            // through front() and back().
            frontIsA = !frontIsA

            Log.d(TAG, "crossfade complete: now playing index=$currentIndex title=${nextTrack.title}")
            publishState(nextTrack, isPlaying = true, positionMs = front().currentPosition)
            prepareNextIntoBack()
        }
    }

    /**
     * GAP_ONLY_BACKGROUND transition: fade background IN at the boundary,
     * cut between songs (at near-full volume, no crossfade), then fade
     * background OUT once the new song is playing.
     */
    private fun beginGapTransition(availableMs: Long) {
        // Uses the same 200 ms to crossfadeDurationMs bounds as beginCrossfade.
        val fadeMs = availableMs.coerceAtMost(crossfadeDurationMs).coerceAtLeast(200L)
        Log.d(TAG, "beginGapTransition: availableMs=$availableMs fadeMs=$fadeMs")
        crossfadeJob = scope.launch {
            val nextIndex = currentIndex + 1
            val nextTrack = playlist.getOrNull(nextIndex) ?: return@launch

            // Phase 1: fade background IN over `fadeMs` milliseconds
            backgroundSoundPlayer?.fadeTo(backgroundVolume, fadeMs)
            // The background rises while the outgoing song plays its last part, so it is at full
            // level by about the time of the cut.
            delay(fadeMs)

            // Phase 2: wait until current song has finished (STATE_ENDED) or is very close to the end
            while (front().playbackState != Player.STATE_ENDED &&
                   front().duration - front().currentPosition > 50L) {
                // Polls until the song has ended or has 50 ms or less left.
                delay(50L)
            }

            // Clean cut — stop front, start back at full volume immediately
            front().stop()
            front().clearMediaItems()
            // The back player was preloaded at volume 0, so it is raised to full before it starts.
            back().volume = 1f
            back().playWhenReady = true

            currentIndex = nextIndex
            clearLoop()
            // Swapped before publishing and preloading for the same reason as in beginCrossfade.
            frontIsA = !frontIsA

            Log.d(TAG, "gap transition complete: now playing index=$currentIndex title=${nextTrack.title}")
            publishState(nextTrack, isPlaying = true, positionMs = front().currentPosition)
            prepareNextIntoBack()

            // Phase 3: fade background OUT over `fadeMs` milliseconds (overlaps with new song start)
            delay(fadeMs)
            // For example, with fadeMs at 3000 the background holds for 3 s after the cut and then
            // fades out over another 3 s.
            backgroundSoundPlayer?.fadeTo(0f, fadeMs)
        }
    }

    private fun publishState(track: PlaybackTrack, isPlaying: Boolean, positionMs: Long) {
        // Builds a new state object, so any field not passed here goes back to its default until
        // the watch loop updates it.
        _state.value = CrossfadeState(
            current = track,
            isPlaying = isPlaying,
            positionMs = positionMs,
            queueIndex = currentIndex
        )
    }

    private companion object {
        const val TAG = "CrossfadeController"
        /**
         * Sets the total length of fadeVolume and the per-step interval used to size
         * fadeOutAndPause's step count.
         */
        const val PAUSE_RESUME_FADE_MS = 200L
        /**
         * Default fade length for fadeOutAndPause.
         */
        const val SLEEP_TIMER_FADE_MS = 8_000L
    }
}
