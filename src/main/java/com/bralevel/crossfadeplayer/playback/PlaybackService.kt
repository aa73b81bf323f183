/*
 * Keeps audio playing as a foreground LifecycleService that owns at most one CrossfadeController
 * at a time. Bound clients go through LocalBinder, and startPlaylist builds a fresh controller and
 * releases the old one, its equalizer and, where unused, the background sound player. The
 * controller's state flow is mirrored into the media session, the ongoing notification and the
 * widget. Notification buttons (via onStartCommand), media-session callbacks, audio-focus changes
 * and the becoming-noisy broadcast all drive that same controller, and each of them does nothing
 * while no controller exists. onCreate must run before startPlaylist because mediaSession and
 * audioManager are set there.
 */
package com.bralevel.crossfadeplayer.playback

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.media.audiofx.Equalizer
import android.os.Binder
import android.os.IBinder
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleService
import androidx.lifecycle.lifecycleScope
import com.bralevel.crossfadeplayer.CrossfadePlayerApp
import com.bralevel.crossfadeplayer.MainActivity
import com.bralevel.crossfadeplayer.data.QueueEndBehavior
import com.bralevel.crossfadeplayer.data.SongEndBehavior
import com.bralevel.crossfadeplayer.data.TransitionMode
import com.bralevel.crossfadeplayer.widget.MusicWidgetProvider
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

private const val NOTIFICATION_ID = 1
private const val CHANNEL_ID = "playback"

/**
 * Intent actions that the notification buttons send back to onStartCommand through
 * servicePendingIntent.
 */
const val ACTION_PLAY_PAUSE = "com.bralevel.crossfadeplayer.action.PLAY_PAUSE"
const val ACTION_STOP = "com.bralevel.crossfadeplayer.action.STOP"
const val ACTION_NEXT = "com.bralevel.crossfadeplayer.action.NEXT"
const val ACTION_PREV = "com.bralevel.crossfadeplayer.action.PREV"

/**
 * フォアグラウンドでバックグラウンド再生を継続するサービス。
 * 画面を閉じても、ロック画面でも再生が止まらないための土台。
 */
class PlaybackService : LifecycleService() {
    /**
     * Gives in-process clients access to the service's private startPlaylist and
     * updateTransitionSettings.
     */
    inner class LocalBinder : Binder() {
        /**
         * Null until startPlaylist has run once.
         */
        fun currentController(): CrossfadeController? = playbackController

        /**
         * The defaults for speed, pitch, fade and end behaviours apply only to callers going
         * through the binder.
         */
        fun startPlaylist(
            tracks: List<PlaybackTrack>,
            startIndex: Int,
            crossfadeDurationMs: Long,
            transitionMode: TransitionMode,
            backgroundSoundSelection: BackgroundSoundSelection,
            backgroundVolume: Float,
            playbackSpeed: Float = 1f,
            playbackPitch: Float = 1f,
            pauseResumeFadeEnabled: Boolean = true,
            songEndBehavior: SongEndBehavior = SongEndBehavior.PLAY_NEXT,
            queueEndBehavior: QueueEndBehavior = QueueEndBehavior.STOP
        ): CrossfadeController {
            return this@PlaybackService.startPlaylist(
                tracks = tracks,
                startIndex = startIndex,
                crossfadeDurationMs = crossfadeDurationMs,
                transitionMode = transitionMode,
                backgroundSoundSelection = backgroundSoundSelection,
                backgroundVolume = backgroundVolume,
                playbackSpeed = playbackSpeed,
                playbackPitch = playbackPitch,
                pauseResumeFadeEnabled = pauseResumeFadeEnabled,
                songEndBehavior = songEndBehavior,
                queueEndBehavior = queueEndBehavior
            )
        }

        fun updateTransitionSettings(
            mode: TransitionMode,
            selection: BackgroundSoundSelection,
            volume: Float
        ) {
            this@PlaybackService.updateTransitionSettings(
                transitionMode = mode,
                backgroundSoundSelection = selection,
                backgroundVolume = volume
            )
        }

        /**
         * Emits the wall-clock epoch milliseconds at which the timer fires, or null when no timer
         * is set.
         */
        fun sleepTimerEndAt(): StateFlow<Long?> = this@PlaybackService.sleepTimerEndAt
        fun startSleepTimer(minutes: Int) = this@PlaybackService.startSleepTimer(minutes)
        fun cancelSleepTimer() = this@PlaybackService.cancelSleepTimer()
        fun applyEqualizerSettings(
            enabled: Boolean,
            bandLevels: List<Int>
        ) = this@PlaybackService.applyEqualizerSettings(enabled, bandLevels)

        fun getEqualizerBandInfo(): EqualizerBandInfo? = this@PlaybackService.getEqualizerBandInfo()
    }

    private val binder = LocalBinder()
    /**
     * Replaced on each startPlaylist; every use goes through ?. so actions before the first
     * playlist are ignored.
     */
    private var playbackController: CrossfadeController? = null
    /**
     * Kept and reused across playlists while a background mode is active, and released when a
     * playlist starts without one.
     */
    private var backgroundSoundPlayer: BackgroundSoundPlayer? = null
    /**
     * Stays true until the settings flow collected in onCreate emits its first value.
     */
    private var stopPlaybackOnAppSwipeAway = true
    private val _sleepTimerEndAt = MutableStateFlow<Long?>(null)
    val sleepTimerEndAt: StateFlow<Long?> get() = _sleepTimerEndAt
    private var sleepTimerJob: Job? = null
    private lateinit var audioManager: AudioManager
    private var audioFocusRequest: AudioFocusRequest? = null
    /**
     * Set only on a transient focus loss, so that AUDIOFOCUS_GAIN resumes only playback this
     * service itself paused.
     */
    private var wasPlayingBeforeInterruption = false
    private var equalizer: Equalizer? = null
    /**
     * Last selection handed to prepare, compared in updateTransitionSettings to skip re-preparing
     * the same sound.
     */
    private var preparedBackgroundSelection: BackgroundSoundSelection? = null

    /**
     * Cancelling any earlier job first keeps a single timer; for example, minutes = 30 gives endAt
     * = now + 1,800,000 ms, computed in Long.
     */
    fun startSleepTimer(minutes: Int) {
        sleepTimerJob?.cancel()
        val endAt = System.currentTimeMillis() + minutes * 60_000L
        _sleepTimerEndAt.value = endAt
        // Runs on lifecycleScope, so destroying the service also cancels a pending timer; a zero
        // or negative minutes value fades out at once.
        sleepTimerJob = lifecycleScope.launch {
            delay(minutes * 60_000L)
            playbackController?.fadeOutAndPause()
            _sleepTimerEndAt.value = null
        }
    }

    fun cancelSleepTimer() {
        sleepTimerJob?.cancel()
        sleepTimerJob = null
        _sleepTimerEndAt.value = null
    }

    /**
     * Any existing equalizer is released first, so disabling, or calling with no controller,
     * leaves none attached.
     */
    fun applyEqualizerSettings(enabled: Boolean, bandLevels: List<Int>) {
        equalizer?.release()
        equalizer = null
        val controller = playbackController ?: return
        if (!enabled) return

        try {
            // Priority 0, attached to the controller's audio session; startPlaylist releases it,
            // so settings must be applied again after each new playlist.
            val eq = Equalizer(0, controller.audioSessionId)
            eq.setEnabled(true)

            val range = eq.bandLevelRange
            val bands = eq.numberOfBands

            for (i in 0 until bands) {
                // A missing entry becomes 0, and the level is clamped to the device range, e.g.
                // range [-1500, 1500] with a requested 2000 sets 1500.
                val level = (bandLevels.getOrNull(i) ?: 0).toShort()
                eq.setBandLevel(i.toShort(), level.coerceIn(range[0], range[1]))
            }

            equalizer = eq
        } catch (e: Exception) {
            // On failure equalizer stays null because it is assigned only after every band is set.
            Log.e("PlaybackService", "イコライザーの適用に失敗した", e)
        }
    }

    /**
     * Opens a throwaway equalizer on the controller's session to read band data; returns null
     * without a controller or if the platform call throws.
     */
    fun getEqualizerBandInfo(): EqualizerBandInfo? {
        val controller = playbackController ?: return null
        // 帯域情報を読むだけの一時的なイコライザー
        var probe: Equalizer? = null
        return try {
            val eq = Equalizer(0, controller.audioSessionId)
            // Holding the instance outside try lets finally release it even when a later read
            // throws.
            probe = eq
            val range = eq.bandLevelRange
            val bands = eq.numberOfBands
            // getCenterFreq reports milliHertz, so dividing by 1000 gives Hz, e.g. 60000 becomes
            // 60.
            val centerFreqs = (0 until bands).map { eq.getCenterFreq(it.toShort()) / 1000 }

            EqualizerBandInfo(
                centerFreqsHz = centerFreqs,
                minLevel = range[0].toInt(),
                maxLevel = range[1].toInt()
            )
        } catch (e: Exception) {
            null
        } finally {
            probe?.release()
        }
    }

    private lateinit var mediaSession: MediaSessionCompat

    override fun onCreate() {
        super.onCreate()
        // The channel has to exist before startForeground posts the notification.
        createNotificationChannel()
        val app = application as CrossfadePlayerApp
        app.repository.settingsStore.observeStopPlaybackOnAppSwipeAway()
            .onEach { shouldStop ->
                stopPlaybackOnAppSwipeAway = shouldStop
            }
            .launchIn(lifecycleScope)

        mediaSession = MediaSessionCompat(this, "CrossfadePlayerSession").apply {
            // onPlay and onPause both toggle, so they rely on the controller's state already
            // matching the request.
            setCallback(object : MediaSessionCompat.Callback() {
                override fun onPlay() {
                    playbackController?.togglePlayPause()
                }

                override fun onPause() {
                    playbackController?.togglePlayPause()
                }

                override fun onSkipToNext() {
                    playbackController?.skipToNext()
                }

                override fun onSkipToPrevious() {
                    playbackController?.skipToPrevious()
                }

                override fun onStop() {
                    stopSelf()
                }
            })
            isActive = true
        }

        audioManager = getSystemService(AudioManager::class.java)!!

        // Headphone-disconnect broadcasts pause playback; onDestroy unregisters this receiver.
        ContextCompat.registerReceiver(
            this,
            becomingNoisyReceiver,
            IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }

    /**
     * Keeps the request so onDestroy can abandon it, and returns true only when focus was granted.
     */
    private fun requestAudioFocus(): Boolean {
        val request = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build()
            )
            .setOnAudioFocusChangeListener(audioFocusListener)
            .build()
        audioFocusRequest = request
        return audioManager.requestAudioFocus(request) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
    }

    /**
     * A null intent after a sticky restart matches no action and simply returns START_STICKY.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        when (intent?.action) {
            ACTION_PLAY_PAUSE -> playbackController?.togglePlayPause()
            ACTION_NEXT -> playbackController?.skipToNext()
            ACTION_PREV -> playbackController?.skipToPrevious()
            ACTION_STOP -> {
                // START_NOT_STICKY keeps the system from recreating a service the user explicitly
                // stopped.
                stopSelf()
                return START_NOT_STICKY
            }
        }
        return START_STICKY
    }

    private fun startPlaylist(
        tracks: List<PlaybackTrack>,
        startIndex: Int,
        crossfadeDurationMs: Long,
        transitionMode: TransitionMode,
        backgroundSoundSelection: BackgroundSoundSelection,
        backgroundVolume: Float,
        playbackSpeed: Float,
        playbackPitch: Float,
        pauseResumeFadeEnabled: Boolean,
        songEndBehavior: SongEndBehavior,
        queueEndBehavior: QueueEndBehavior
    ): CrossfadeController {
        // The old equalizer is bound to the old controller's audio session, so both go before the
        // new controller is built.
        requestAudioFocus()
        playbackController?.release()
        equalizer?.release()
        equalizer = null

        // Only modes other than NORMAL and CROSSFADE_ONLY get a background player; prepare runs
        // asynchronously, so the controller may start before the sound is ready.
        val preparedBackgroundPlayer = if (
            transitionMode != TransitionMode.NORMAL &&
            transitionMode != TransitionMode.CROSSFADE_ONLY
        ) {
            val player = backgroundSoundPlayer ?: BackgroundSoundPlayer(this).also {
                backgroundSoundPlayer = it
            }
            lifecycleScope.launch {
                player.prepare(backgroundSoundSelection)
            }
            preparedBackgroundSelection = backgroundSoundSelection
            player
        } else {
            backgroundSoundPlayer?.release()
            backgroundSoundPlayer = null
            preparedBackgroundSelection = null
            null
        }

        val controller = CrossfadeController(
            context = this,
            initialPlaylist = tracks,
            crossfadeDurationMs = crossfadeDurationMs,
            transitionMode = transitionMode,
            backgroundSoundPlayer = preparedBackgroundPlayer,
            backgroundVolume = backgroundVolume,
            pauseResumeFadeEnabled = pauseResumeFadeEnabled,
            songEndBehavior = songEndBehavior,
            queueEndBehavior = queueEndBehavior
        )

        // Speed and pitch are set before playFromIndex, so the first track starts with them.
        controller.setPlaybackParams(playbackSpeed, playbackPitch)
        playbackController = controller

        // The media session follows every emission, including position changes.
        controller.state.onEach { state ->
            updateMediaSession(state)
        }.launchIn(lifecycleScope)

        // Keying on title, artist and isPlaying rebuilds the notification only when these change,
        // not on each position tick, while still passing the full current state.
        controller.state
            .map { Triple(it.current?.title, it.current?.artist, it.isPlaying) }
            .distinctUntilChanged()
            .onEach { updateNotification(controller.state.value) }
            .launchIn(lifecycleScope)

        controller.state
            .map { Triple(it.current?.title, it.current?.artist, it.isPlaying) }
            .distinctUntilChanged()
            .onEach { MusicWidgetProvider.updateAll(this, controller.state.value) }
            .launchIn(lifecycleScope)

        // Playback starts before startForeground, so the first notification already shows the
        // starting track.
        controller.playFromIndex(startIndex)

        startForeground(
            NOTIFICATION_ID,
            buildNotification(controller.state.value)
        )

        return controller
    }

    /**
     * Applies new transition settings to the running controller without rebuilding it.
     */
    private fun updateTransitionSettings(
        transitionMode: TransitionMode,
        backgroundSoundSelection: BackgroundSoundSelection,
        backgroundVolume: Float
    ) {
        // Only these two modes use the background player; other modes pass settings through and
        // leave any existing player in place.
        val shouldUseBackgroundPlayer =
            transitionMode == TransitionMode.CONSTANT_BACKGROUND ||
                    transitionMode == TransitionMode.GAP_ONLY_BACKGROUND

        if (!shouldUseBackgroundPlayer) {
            playbackController?.updateTransitionSettings(
                mode = transitionMode,
                volume = backgroundVolume
            )
            return
        }

        // A newly created player is attached to the controller; an existing one is assumed already
        // attached.
        val player = backgroundSoundPlayer ?: BackgroundSoundPlayer(this).also {
            backgroundSoundPlayer = it
            playbackController?.attachBackgroundSoundPlayer(it)
        }

        // When the sound changed, mode and volume are applied only after prepare finishes, and
        // preparedBackgroundSelection is updated at that point too.
        if (preparedBackgroundSelection != backgroundSoundSelection) {
            lifecycleScope.launch {
                player.prepare(backgroundSoundSelection)
                preparedBackgroundSelection = backgroundSoundSelection
                playbackController?.updateTransitionSettings(
                    mode = transitionMode,
                    volume = backgroundVolume
                )
            }
        } else {
            playbackController?.updateTransitionSettings(
                mode = transitionMode,
                volume = backgroundVolume
            )
        }
    }

    override fun onBind(intent: Intent): IBinder {
        // Calling super lets LifecycleService dispatch its lifecycle event for the bind.
        super.onBind(intent)
        return binder
    }

    /**
     * Runs when the app is swiped from recents; playback survives only when the setting is false.
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        if (stopPlaybackOnAppSwipeAway) {
            stopSelf()
        }
    }

    /**
     * Releases everything built in onCreate and startPlaylist, with the equalizer going before the
     * controller whose session it is attached to.
     */
    override fun onDestroy() {
        sleepTimerJob?.cancel()
        equalizer?.release()
        playbackController?.release()
        backgroundSoundPlayer?.release()
        mediaSession.release()
        unregisterReceiver(becomingNoisyReceiver)
        audioFocusRequest?.let { audioManager.abandonAudioFocusRequest(it) }
        // Passing null state resets the widget to its idle display.
        MusicWidgetProvider.updateAll(this, null)
        super.onDestroy()
    }

    private fun createNotificationChannel() {
        // Low importance and no sound keep frequent state updates silent.
        val channel = NotificationChannel(CHANNEL_ID, "再生中", NotificationManager.IMPORTANCE_LOW).apply {
            description = "曲の再生状況を表示します"
            setSound(null, null)
        }
        val manager = getSystemService(NotificationManager::class.java)!!
        manager.createNotificationChannel(channel)
    }

    private fun updateNotification(state: CrossfadeState) {
        val manager = getSystemService(NotificationManager::class.java)!!
        // Reuses the foreground notification's ID, so the notification is replaced in place.
        manager.notify(NOTIFICATION_ID, buildNotification(state))
    }

    private fun updateMediaSession(state: CrossfadeState) {
        val actions = PlaybackStateCompat.ACTION_PLAY_PAUSE or
                PlaybackStateCompat.ACTION_SKIP_TO_NEXT or
                PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS

        val playbackState = PlaybackStateCompat.Builder()
            .setActions(actions)
            .setState(
                if (state.isPlaying) {
                    PlaybackStateCompat.STATE_PLAYING
                } else {
                    PlaybackStateCompat.STATE_PAUSED
                },
                state.positionMs,
                1f
            )
            .build()
        mediaSession.setPlaybackState(playbackState)
    }

    private fun buildNotification(state: CrossfadeState): Notification {
        val contentIntent = PendingIntent.getActivity(
            this, 0,
            Intent(this, MainActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE
        )
        val playPauseIcon = if (state.isPlaying) android.R.drawable.ic_media_pause else android.R.drawable.ic_media_play

        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_media_play)
            .setContentTitle(state.current?.title ?: "再生準備中")
            .setContentText(state.current?.artist)
            .setContentIntent(contentIntent)
            .setOnlyAlertOnce(true)
            .setSilent(true)
            .setOngoing(state.isPlaying)
            .addAction(android.R.drawable.ic_media_previous, "前へ", servicePendingIntent(ACTION_PREV))
            .addAction(playPauseIcon, "再生/一時停止", servicePendingIntent(ACTION_PLAY_PAUSE))
            .addAction(android.R.drawable.ic_media_next, "次へ", servicePendingIntent(ACTION_NEXT))
            .setStyle(
                androidx.media.app.NotificationCompat.MediaStyle()
                    .setMediaSession(mediaSession.sessionToken)
                    .setShowActionsInCompactView(0, 1, 2)
            )
            .build()
    }

    /**
     * Using the action's hash as the request code gives each button its own PendingIntent.
     */
    private fun servicePendingIntent(action: String): PendingIntent {
        val intent = Intent(this, PlaybackService::class.java).setAction(action)
        return PendingIntent.getService(
            this, action.hashCode(), intent,
            PendingIntent.FLAG_IMMUTABLE
        )
    }

    private val becomingNoisyReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == AudioManager.ACTION_AUDIO_BECOMING_NOISY) {
                // Unlike a transient focus loss, this leaves wasPlayingBeforeInterruption
                // untouched, so regaining focus does not resume.
                playbackController?.pause()
            }
        }
    }

    /**
     * Example: a call arrives while playing, so TRANSIENT records true and pauses; when the call
     * ends, GAIN restores full volume, clears the flag and resumes.
     */
    private val audioFocusListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
        when (focusChange) {
            AudioManager.AUDIOFOCUS_LOSS -> {
                // A permanent loss clears the flag, so a later gain never resumes on its own.
                wasPlayingBeforeInterruption = false
                playbackController?.pause()
            }

            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                wasPlayingBeforeInterruption = playbackController?.state?.value?.isPlaying == true
                playbackController?.pause()
            }

            AudioManager.AUDIOFOCUS_GAIN -> {
                playbackController?.setDuckVolume(1f)
                if (wasPlayingBeforeInterruption) {
                    wasPlayingBeforeInterruption = false
                    playbackController?.resume()
                }
            }

            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                // Ducking keeps playback running at 20% volume until GAIN restores it.
                playbackController?.setDuckVolume(0.2f)
            }
        }
    }
}
