/*
 * Plays three 4-second songs from one folder and checks song changes against their timing. It
 * covers the crossfade overlap length, taken from settings or from the active preset, the fades on
 * pause and resume, and what the song-end and queue-end choices do. Positions are in device time,
 * so the numbers below follow from the 4000 ms song length.
 */
package com.bralevel.crossfadeplayer

import com.bralevel.crossfadeplayer.data.TransitionMode
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File

/** Song changes: the crossfade of the hearing-sensitivity mode, pause/resume fades, the song-end and queue-end choices. */
class CrossfadeTest : AppTest() {
    /**
     * All three songs sit in one folder with the same length, so the queue order is One, Two,
     * Three, and a 2 s crossfade fits inside each song.
     */
    override fun makeMusic(dir: File) = listOf("One", "Two", "Three").forEachIndexed { i, title ->
        TestMusic.wav(File(dir, "Songs/0${i + 1} $title.wav"), title, "Band", "Record", "Pop", seconds = 4, hz = 440 + 110 * i)
    }

    private val title get() = now.current?.title

    @Test
    fun nextSongFadesInBeforeTheFirstEndsOverTheSettingsOrThePresetsLength() {
        runBlocking { settings.setHearingSensitivityModeEnabled(true); settings.setCrossfadeDurationMs(2000) }
        play("Songs", "One")
        // 2 s before the end Two starts under One, both between silence and full volume.
        passUntil { now.positionMs >= 2600 }
        assertEquals("One", title)
        val volumes = audible()
        assertEquals(2, volumes.size); assertTrue(volumes.all { it < 1f })
        // When One has faded out, Two has been playing for the crossfade's length.
        passUntil { title == "Two" }
        // With a 2000 ms crossfade, Two has played about 2000 ms by the time it becomes current;
        // the range leaves slack on either side.
        assertTrue(now.positionMs in 1500..2600)
        // Once this preset is active, its 1000 ms length replaces the 2000 ms from settings.
        val preset = runBlocking { settings.addPreset("短め", TransitionMode.CROSSFADE_ONLY, "synth:WHITE", 0.4f, 1000) }
        runBlocking { settings.setActivePresetId(preset.id) }
        tap("フォルダ"); tap("Songs"); tap("One")
        passUntil { now.positionMs >= 2600 }
        // With a 1000 ms crossfade, Two starts at One's 3000 ms mark, so at 2600 only One is
        // heard.
        assertEquals(1, audible().size)
        passUntil { title == "Two" }
        // Two has played about 1000 ms by the time One is gone.
        assertTrue(now.positionMs in 600..1500)
    }

    @Test
    fun pauseOrStopDuringACrossfadeHoldsBothSongs() {
        runBlocking { settings.setHearingSensitivityModeEnabled(true); settings.setCrossfadeDurationMs(2000) }
        play("Songs", "One")
        // The pause lands mid-crossfade: both songs fall silent, and after resuming, Two still
        // takes over.
        passUntil { audible().size == 2 }
        press("一時停止"); pass(3000)
        assertEquals("One", title); assertFalse(now.isPlaying); assertTrue(audible().isEmpty())
        press("再生")
        passUntil { title == "Two" }
        passUntil { audible().size == 2 }
        // Stopping during the second crossfade, from Two into Three, leaves Two current.
        press("停止"); pass(3000)
        assertEquals("Two", title); assertFalse(now.isPlaying); assertTrue(audible().isEmpty())
    }

    @Test
    fun pauseAndResumeFadeUnlessTurnedOff() {
        play("Songs", "One")
        press("一時停止", thenMs = 100)
        // 100 ms into the pause fade, the single song is below full volume; after another 400 ms
        // it is paused and silent.
        assertTrue(audible().single() < 1f)
        pass(400)
        assertFalse(now.isPlaying); assertTrue(audible().isEmpty())
        press("再生", thenMs = 100)
        assertTrue(audible().single() < 1f)
        pass(300)
        // Once the resume fade is over, the volume is exactly 1 again.
        assertEquals(listOf(1f), audible())
        runBlocking { settings.setPauseResumeFadeEnabled(false) }
        tap("フォルダ"); tap("Songs"); tap("One")
        press("一時停止", thenMs = 60)
        // With the fade turned off, nothing is audible 60 ms after the press.
        assertTrue(audible().isEmpty())
    }

    @Test
    fun songEndRepeatsAdvancesAndStopsOrStopsAsChosen() {
        play("Songs", "One")
        press("1曲リピート")
        passUntil { now.positionMs >= 3000 }
        // The position dropping below 1000 after passing 3000 shows that One wrapped back to its
        // start instead of advancing.
        passUntil { now.positionMs < 1000 }
        assertEquals("One", title)
        press("次の曲に進んで停止")
        passUntil { title == "Two" }
        pass(500)
        assertFalse(now.isPlaying); assertTrue(audible().isEmpty())
        press("停止", nth = 1)  // the song-end choice ([0] is the stop button, [2] the queue-end choice)
        press("再生")
        pass(4500)
        // With stop chosen for song end, Two plays to its end and stays current without playing.
        assertEquals("Two", title); assertTrue(audible().isEmpty())
        assertFalse(now.isPlaying); assertFalse(shows("一時停止"))
    }

    @Test
    fun queueEndRepeatsTheQueueOrStops() {
        play("Songs", "Two")
        press("キューをリピート")
        // Without the hearing-sensitivity mode one song follows the other with no overlap.
        passUntil { title == "Three" }
        // A position under 1000 right after the change means Three started only when Two ended,
        // with no overlap.
        assertTrue(now.positionMs < 1000)
        passUntil { title == "One" }
        // Repeating the queue wraps from Three back to index 0.
        assertEquals(0, now.queueIndex)
        // The queue-end choice is set to stop: from One, two skips reach Three, which then ends
        // without wrapping.
        press("停止", nth = 2)
        press("次の曲"); press("次の曲")
        pass(5000)
        assertEquals("Three", title); assertTrue(audible().isEmpty()); assertFalse(now.isPlaying)
    }
}
