/*
 * Reaches the playback service from outside the app: through the foreground notification's
 * actions, a stop intent, audio focus changes, the noisy-audio broadcast, task removal and the
 * home-screen widget. Each test checks the result through the controller state, the audible output
 * or Robolectric's service shadow. The service instance comes from DeviceHost and exists only
 * after playback has started.
 */
package com.bralevel.crossfadeplayer

import android.app.Notification
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.media.AudioManager
import android.view.View
import android.widget.TextView
import com.bralevel.crossfadeplayer.playback.ACTION_STOP
import com.bralevel.crossfadeplayer.playback.PlaybackService
import com.bralevel.crossfadeplayer.stubs.DeviceHost
import com.bralevel.crossfadeplayer.widget.MusicWidgetProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The playback service as the system, the notification, the audio focus and the home-screen widget reach it. */
class ServiceTest : AppTest() {
    /**
     * Throws if no service has been created yet, so tests call play first.
     */
    private val service get() = DeviceHost.service!!.get()
    private val title get() = now.current?.title

    @Test
    fun notificationButtonsAndActionIntentsReachTheController() {
        play()
        // Reads the notification the service last posted while in the foreground.
        val n = shadowOf(service).lastForegroundNotification!!
        assertEquals("Morning", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals(listOf("前へ", "再生/一時停止", "次へ"), n.actions.map { it.title.toString() })
        // Action 2 skips to the next song, action 0 goes back, and action 1 toggles play and
        // pause.
        n.actions[2].actionIntent.send(); pass(500)
        assertEquals("Noon", title)
        n.actions[0].actionIntent.send(); pass(500)
        assertEquals("Morning", title)
        n.actions[1].actionIntent.send(); pass(600)
        assertFalse(now.isPlaying)
        n.actions[1].actionIntent.send(); pass(600)
        assertTrue(now.isPlaying)
        assertFalse(shadowOf(service).isStoppedBySelf)
        // A stop intent makes the service stop itself.
        app.startService(Intent(app, PlaybackService::class.java).setAction(ACTION_STOP)); pass(100)
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun audioFocusLossAndUnpluggedHeadphonesPause() {
        play()
        // Takes the listener from the last focus request so focus changes can be sent straight to
        // it.
        val focus = shadowOf(app.getSystemService(AudioManager::class.java)).lastAudioFocusRequest!!
            .audioFocusRequest.onAudioFocusChangeListener!!
        fun change(f: Int) { focus.onAudioFocusChange(f); pass(300) }
        change(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT); assertFalse(now.isPlaying)
        change(AudioManager.AUDIOFOCUS_GAIN); assertTrue(now.isPlaying)
        // When told it can duck, playback continues at volume 0.2.
        change(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK); assertEquals(listOf(0.2f), audible())
        change(AudioManager.AUDIOFOCUS_GAIN); assertEquals(listOf(1f), audible())
        change(AudioManager.AUDIOFOCUS_LOSS); assertFalse(now.isPlaying)
        // After a permanent loss, regaining focus does not resume playback. After a transient
        // loss, it does.
        change(AudioManager.AUDIOFOCUS_GAIN); assertFalse(now.isPlaying)
        press("再生"); assertTrue(now.isPlaying)
        // A broadcast that the audio is becoming noisy pauses playback and silences the output.
        app.sendBroadcast(Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY)); pass(300)
        assertFalse(now.isPlaying); assertTrue(audible().isEmpty())
    }

    @Test
    fun swipingTheAppAwayStopsPlaybackOnlyWithTheSetting() {
        play()
        runBlocking { settings.setStopPlaybackOnAppSwipeAway(false) }; pass(300)
        // With the setting off, removing the task leaves the service running.
        service.onTaskRemoved(Intent(app, MainActivity::class.java))
        assertFalse(shadowOf(service).isStoppedBySelf)
        runBlocking { settings.setStopPlaybackOnAppSwipeAway(true) }; pass(300)
        service.onTaskRemoved(Intent(app, MainActivity::class.java))
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun widgetShowsThePlayingSongAndItsButtonsReachTheService() {
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        val id = widgets.createWidget(MusicWidgetProvider::class.java, R.layout.widget_music)
        fun text(v: Int) = widgets.getViewFor(id).findViewById<TextView>(v)!!.text.toString()
        fun click(v: Int) { widgets.getViewFor(id).findViewById<View>(v)!!.performClick(); pass(600) }
        // Before any playback, the widget shows the no-track text.
        assertEquals(app.getString(R.string.widget_no_track), text(R.id.widget_title))
        play()
        assertEquals("Morning" to "Artist A", text(R.id.widget_title) to text(R.id.widget_artist))
        click(R.id.widget_next)
        // The widget's next button moves the controller, and the widget title follows.
        assertEquals("Noon", title); assertEquals("Noon", text(R.id.widget_title))
        click(R.id.widget_play_pause)
        assertFalse(now.isPlaying)
        click(R.id.widget_prev)
        assertEquals("Morning", title); assertEquals("Morning", text(R.id.widget_title))
        click(R.id.widget_artwork)
        // Tapping the artwork launches MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }
}
