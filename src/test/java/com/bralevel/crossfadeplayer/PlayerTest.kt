/*
 * Test helpers shared with the crossfade and service tests, plus tests that drive the full player
 * screen. play starts playback from a folder path. reveal scrolls nested containers so a node is
 * really on screen. press, toggle and slider act on player controls found by label or index.
 * passUntil polls in 100 ms steps of device time. audible reads the shadow audio tracks, so
 * silence and fades are checked on the real output volume and not only on the controller's
 * isPlaying. PlayerTest adds a song with an overlong title to the standard music set for the
 * display tests.
 */
package com.bralevel.crossfadeplayer

import android.media.AudioTrack
import android.media.audiofx.Equalizer
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.toSize
import com.bralevel.crossfadeplayer.playback.PlaybackService
import com.bralevel.crossfadeplayer.stubs.ClockedShadowAudioTrack
import com.bralevel.crossfadeplayer.stubs.DeviceHost
import java.io.File
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

// Helpers shared by the player, crossfade and service tests.

/** Adds the music folder and taps down [path] (folders, then a song), which plays the library from that song. */
internal fun AppTest.play(vararg path: String = arrayOf("Artist A", "Album One", "Morning")) {
    // Scanning finishes asynchronously, so the first path element is awaited before any tap.
    addFolder(); passUntil { shows(path[0]) }; path.forEach { tap(it) }; pass(500)
}

/**
 * Scrolls each scrolling container around [n], outermost first, until [n] lies inside it, as a finger would
 * (performScrollTo moves only the innermost one), and returns [n].
 */
internal fun AppTest.reveal(n: SemanticsNodeInteraction): SemanticsNodeInteraction {
    // Builds the bounds in root coordinates from position and size.
    fun rect(s: SemanticsNode) = Rect(s.positionInRoot, s.size.toSize())
    // Two passes: after an outer container scrolls, the inner ones have moved, so the second pass
    // corrects what is still off screen.
    repeat(2) {
        // generateSequence walks upward from the node's parent. Reversing the list makes the
        // outermost scroller go first.
        generateSequence(n.fetchSemanticsNode().parent) { it.parent }.filter { SemanticsActions.ScrollBy in it.config }
            .map { it.id }.toList().reversed().forEach { id ->
                val box = compose.onNode(SemanticsMatcher("id $id") { it.id == id }, true).fetchSemanticsNode()
                val (v, r) = rect(box) to rect(n.fetchSemanticsNode())
                // Gives the scroll needed on one axis. If the node starts before the viewport, it
                // scrolls back by the gap. If it ends past the viewport, it scrolls forward by the
                // overshoot, but never by more than lo - a, so the node's start stays in view.
                // Example: viewport 0..800 and node 700..900 gives min(100, 700) = 100. Node
                // 900..1900 gives min(1100, 900) = 900, which puts its start at 0.
                fun d(lo: Float, hi: Float, a: Float, b: Float) = if (lo < a) lo - a else if (hi > b) minOf(hi - b, lo - a) else 0f
                // Runs the ScrollBy action on the UI thread while idle, with both axes in one
                // call.
                compose.runOnIdle { box.config[SemanticsActions.ScrollBy].action!!(d(r.left, r.right, v.left, v.right), d(r.top, r.bottom, v.top, v.bottom)) }
            }
    }
    return n
}

/** Taps the [nth] control showing [text] on the (scrolling) player screen, scrolled into view, then lets [thenMs] pass. */
internal fun AppTest.press(text: String, nth: Int = 0, thenMs: Long = 300) {
    // Only nodes under a scrolling ancestor are matched, so the same label outside the player
    // screen, such as in the mini player, is skipped.
    reveal(compose.onAllNodes((hasText(text) or hasContentDescription(text)) and hasAnyAncestor(hasScrollAction()), true)[nth])
        .performClick()
    pass(thenMs)
}

/** Flips the switch on the row labelled [label]. */
internal fun AppTest.toggle(label: String) {
    // Switches sit on the same row as their label but not inside it, so the switch is matched by
    // its vertical centre lying within the label row.
    val row = reveal(node(label)).fetchSemanticsNode().boundsInRoot
    compose.onNode(SemanticsMatcher("switch of $label") { n ->
        isToggleable().matches(n) && n.boundsInRoot.center.y in row.top..row.bottom }, true).performClick()
    pass(300)
}

/** Lets device time pass until [done], at most [limitMs]. */
internal fun AppTest.passUntil(limitMs: Long = 20_000, done: () -> Boolean) {
    var t = 0L
    // The limit is checked before each step, so with 3000 it fails after at most 30 steps of 100
    // ms.
    while (!done()) { check(t < limitMs) { "not reached in $limitMs ms" }; pass(100); t += 100 }
}

internal val AppTest.now get() = controller!!.state.value
internal val AppTest.settings get() = app.repository.settingsStore

/** Volumes of the audio outputs that are playing and audible now. */
internal fun audible() = ClockedShadowAudioTrack.tracks
    .filter { it.track.playState == AudioTrack.PLAYSTATE_PLAYING && it.volume > 0.001f }.map { it.volume }

class PlayerTest : AppTest() {
    /**
     * Too long for one line, so it exercises the marquee and two-line title options.
     */
    private val long = "An Evening Song Whose Title Is Far Too Long For One Line"

    override fun makeMusic(dir: File) {
        TestMusic.standard(dir)
        TestMusic.wav(File(dir, "Artist B/Album Two/02 Evening.wav"), long, "Artist B", "Album Two", "Jazz")
    }

    private fun slider(i: Int, value: Float) {
        // The index follows screen order: on the player, 0 is seek, 1 is speed and 2 is pitch. On
        // the equalizer screen, 0 is the first band.
        compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress), true)[i]
            .let(::reveal).performSemanticsAction(SemanticsActions.SetProgress) { it(value) }
        pass(300)
    }

    /**
     * The GetTextLayoutResult action appends the layout into the list. single() asserts that
     * exactly one came back.
     */
    private fun layout(text: String): TextLayoutResult = mutableListOf<TextLayoutResult>().also { node(text)
        .fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action!!(it) }.single()

    /**
     * Walks the whole view tree, since any view with keepScreenOn set keeps the screen on.
     */
    private fun keptOn(v: View = activity.window.decorView): Boolean =
        v.keepScreenOn || v is ViewGroup && (0 until v.childCount).any { keptOn(v.getChildAt(it)) }

    /** Device time jumps ahead (paused playback only: playing audio would underrun). */
    private fun jump(ms: Long) = repeat((ms / 60_000).toInt()) {
        // Idles the main looper one minute at a time and sleeps 20 ms of real time between steps,
        // then idles the remainder: 61 500 ms is one full minute plus 1500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1)); Thread.sleep(20) }.also {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms % 60_000)) }

    @Test
    fun buttonsSliderAndSwipesDrivePlayback() {
        play()
        press("次の曲"); assertEquals("Noon", now.current?.title)
        press("前の曲"); assertEquals("Morning", now.current?.title)
        // Up on the title for the next song, down for the previous one; nothing once turned off.
        fun swipeTitle(dy: Float) { reveal(node(now.current!!.title))
            .performTouchInput { swipe(center, center.copy(y = center.y + dy), 300) }; pass(300) }
        // A negative dy swipes up, which skips to the next song. A positive dy goes back.
        swipeTitle(-400f); assertEquals("Noon", now.current?.title)
        swipeTitle(400f); assertEquals("Morning", now.current?.title)
        runBlocking { settings.setPlayerSwipeGestureEnabled(false) }; pass(300)
        // With the gesture setting off, the swipe leaves the song unchanged.
        swipeTitle(-400f); assertEquals("Morning", now.current?.title)
        slider(0, 6000f)
        // The window allows for the 300 ms wait after seeking and for timing slack.
        assertTrue(now.positionMs in 6000..7500)
        press("一時停止", thenMs = 600)
        assertFalse(now.isPlaying); assertTrue(audible().isEmpty())
        press("再生"); assertTrue(now.isPlaying)
        // From about 6 to 7.5 s, a 10 s rewind clamps at the start, so the position ends below
        // 1500.
        press("10秒戻す"); assertTrue(now.positionMs < 1500)
        press("10秒進める"); assertTrue(now.positionMs >= 10_000)
        press("停止")
        assertFalse(now.isPlaying); assertTrue(audible().isEmpty())
    }

    @Test
    fun timeTitleAndSeekButtonsFollowTheDisplayChoices() {
        play("Artist B", "Album Two", long)
        assertTrue(shows("0:12"))
        toggle("残り時間を表示する")
        // Remaining time is shown with a leading minus.
        assertTrue(shows("-0:"))
        // With the marquee on, the title keeps one line. Turning it off allows two.
        assertEquals(1, layout(long).layoutInput.maxLines)
        toggle("長いタイトルを横に流す(オフで2行表示)")
        assertEquals(2, layout(long).layoutInput.maxLines)
        toggle("早送り・巻き戻しボタンを表示する")
        assertFalse(shows("10秒戻す") || shows("10秒進める"))
    }

    @Test
    fun lyricsOfTheSongShowSeekOnTapGrowAndKeepTheScreenOn() {
        play()
        assertTrue(shows("Good morning") && shows("The sun comes up"))
        assertTrue(keptOn())
        // Tapping a lyric line seeks to that line's time, here at least 8 s.
        reveal(node("A new day")).performClick(); pass(300)
        assertTrue(now.positionMs >= 8000)
        press("大きく")
        assertTrue(shows("歌詞の文字サイズ 15sp"))
        assertEquals(15.sp, layout("A new day").layoutInput.style.fontSize)
        press("次の曲")
        // Noon has no lyrics, so the lyrics disappear and the screen is no longer kept on.
        assertFalse(shows("Good morning")); assertFalse(keptOn())
        press("前の曲")
        assertTrue(shows("Good morning")); assertTrue(keptOn())
        runBlocking { settings.setKeepScreenOnForLyrics(false) }; pass(300)
        assertFalse(keptOn())
    }

    @Test
    fun lyricFixMemoGetsALinePerNoteAtTheFolderRoot() {
        play()
        // Waits until 3 s so the first note records position 0:03.
        passUntil { now.positionMs >= 3000 }
        press("今の位置を歌詞修正メモに記録", thenMs = 500)
        press("今の位置を歌詞修正メモに記録", thenMs = 500)
        assertEquals("歌詞修正メモに書き込んだよ", ShadowToast.getTextOfLatestToast())
        val lines = File(music, "歌詞修正メモ.txt").readLines()
        assertEquals(2, lines.size)
        assertTrue(lines[0].endsWith(" - Artist A/Album One / Morning - 位置 0:03"))
        // The second note is about 0.5 s later and may land on 0:03 or 0:04, so only its prefix is
        // checked.
        assertTrue(lines[1].contains(" - Artist A/Album One / Morning - 位置 0:0"))
    }

    @Test
    fun speedAndPitchApplyNowAndToTheNextQueue() {
        play()
        slider(1, 1.5f)
        slider(2, 0.8f)
        assertTrue(shows("再生速度 1.50x") && shows("ピッチ 0.80x"))
        var from = now.positionMs; pass(2000)
        // At 1.5x speed, 2 s of device time moves the position about 3000 ms, within 2500..4000.
        assertTrue(now.positionMs - from in 2500..4000)
        // Both values are stored, so the next queue starts with them.
        assertEquals(1.5f to 0.8f, runBlocking { settings.observePlaybackSpeed().first() to settings.observePlaybackPitch().first() })
        tap("フォルダ"); tap("Artist A"); tap("Album One"); tap("Noon")
        from = now.positionMs; pass(2000)
        assertTrue(now.positionMs - from in 2500..4000)
    }

    @Test
    fun abLoopJumpsBackToAUntilCleared() {
        play()
        // B is ignored until A is set, so the loop stays off.
        press("B 地点")  // no A yet: ignored
        assertTrue(shows("A-B ループ: オフ"))
        passUntil { now.positionMs >= 2000 }
        press("A 地点")
        passUntil { now.positionMs >= 4000 }
        press("B 地点")
        assertTrue(shows("A-B ループ: オン"))
        // Once B is set near 4 s, playback wraps back under 4000. The check of at least 1900 shows
        // it returned to about A at 2 s and not to the song start.
        passUntil(3000) { now.positionMs < 4000 }
        assertTrue(now.positionMs >= 1900)
        press("ループ解除")
        passUntil(3000) { now.positionMs > 5000 }
        assertTrue(shows("A-B ループ: オフ"))
    }

    @Test
    fun sleepTimerFadesOutAndPausesUnlessCancelled() {
        play()
        val t0 = SystemClock.uptimeMillis()
        press("15分")
        assertTrue(shows("タイマーを取り消す"))
        press("タイマーを取り消す")
        assertFalse(shows("タイマーを取り消す"))
        // Playing across the time the cancelled timer would have fired: no fade.
        press("一時停止"); jump(t0 + 15 * 60_000 - 1000 - SystemClock.uptimeMillis()); press("再生"); pass(3000)
        assertEquals(listOf(1f), audible())
        // From the start of the song: the timer fires 0.7 s after resuming, and its 8 s fade ends before the song does.
        val t = SystemClock.uptimeMillis()
        // Rewinding puts playback near the song start, so the 8 s fade can finish before the song
        // ends.
        press("15分"); press("10秒戻す"); press("一時停止")
        jump(t + 15 * 60_000 - 700 - SystemClock.uptimeMillis()); press("再生")
        // Waits for the fade to begin, seen as one track below 0.9 volume.
        passUntil(3000) { audible().let { it.size == 1 && it[0] < 0.9f } }
        pass(4000)
        // Four seconds into the 8 s fade, the volume lies between 0.2 and 0.75 and playback
        // continues.
        assertTrue(now.isPlaying); assertTrue(audible().single() in 0.2f..0.75f)
        pass(5000)
        // Once the fade ends, playback is paused, the output is silent and the cancel button is
        // gone.
        assertFalse(now.isPlaying); assertTrue(audible().isEmpty())
        assertFalse(shows("タイマーを取り消す"))
    }

    @Test
    fun queueTabJumpsRemovesBySwipeAndOpensTheHistory() {
        play()
        tap("キュー")
        tap("Night")
        assertEquals("Night", now.current?.title)
        // A rightward swipe removes the row's track from the queue.
        node("Noon").performTouchInput { swipe(centerLeft, centerLeft.copy(x = 300f)) }; pass(300)
        node("Night").performTouchInput { swipe(centerLeft, centerLeft.copy(x = 300f)) }; pass(300)  // the playing track stays
        assertEquals(listOf("Morning", "Night", long), controller!!.tracks.map { it.title })
        // Morning can now be removed because Night, not Morning, is the current track.
        node("Morning").performTouchInput { swipe(centerLeft, centerLeft.copy(x = 300f)) }; pass(300)  // playing when the queue opened
        assertEquals(listOf("Night", long), controller!!.tracks.map { it.title })
        runBlocking { settings.setQueueSwipeToRemoveEnabled(false) }; pass(300)
        // With swipe-to-remove off, the queue keeps both tracks.
        node(long).performTouchInput { swipe(centerLeft, centerLeft.copy(x = 300f)) }; pass(300)
        assertEquals(2, controller!!.tracks.size)
        // The history button is the last clickable sibling of the queue header.
        compose.onAllNodes(hasClickAction() and hasAnySibling(hasText("再生中のキュー")), true).onLast().performClick(); pass(300)
        assertTrue(shows("キュー履歴"))
    }

    @Test
    fun equalizerSwitchAndBandsApplyToThePlayingSession() {
        play()
        tap("設定"); tap("再生速度・ループ・タイマー・イコライザー")
        val switch = compose.onAllNodes(isToggleable(), true).onLast()
        switch.performClick(); pass(300)
        assertTrue(shows("60 Hz"))
        slider(0, 600f)
        // The service's equalizer on the playing session (the effect itself keeps no session under Robolectric).
        fun eq() = PlaybackService::class.java.getDeclaredField("equalizer").apply { isAccessible = true }
            .get(DeviceHost.service!!.get()) as Equalizer?
        val first = eq()!!
        assertTrue(first.enabled); assertEquals(600.toShort(), first.getBandLevel(0))
        switch.performClick(); pass(300)
        // Turning the switch off leaves the service with no equalizer.
        assertEquals(null, eq())
        switch.performClick(); pass(300)
        // The bands are listed again after switching back on.
        node("14000 Hz")
        // A new queue gets the stored levels.
        tap("フォルダ"); tap("Artist A"); tap("Album One"); tap("Noon")
        // Starting a new queue creates a new enabled equalizer that takes the stored band levels.
        assertEquals(600.toShort(), eq()!!.getBandLevel(0))
        assertTrue(eq() !== first && eq()!!.enabled)
    }
}
