/*
 * Drives hearing-sensitivity mode end to end. The mode switch and the preset choice change the
 * playing controller's transition mode and background sound, and a skip silences the gap's sound.
 * A background player that is replaced mid-prepare still releases its first caller. The presets
 * screen adds, edits, previews and deletes presets and custom sound files. Results are checked in
 * stored settings and in the Robolectric MediaPlayer shadow behind the controller's background
 * player, which is reached by field name.
 */
package com.bralevel.crossfadeplayer

import android.media.MediaPlayer
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasScrollToKeyAction
import androidx.compose.ui.test.performScrollToKey
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import com.bralevel.crossfadeplayer.data.BackgroundSoundEngine
import com.bralevel.crossfadeplayer.data.SynthesizedSound
import com.bralevel.crossfadeplayer.data.TransitionMode
import com.bralevel.crossfadeplayer.playback.BackgroundSoundPlayer
import com.bralevel.crossfadeplayer.playback.BackgroundSoundSelection
import com.bralevel.crossfadeplayer.playback.CrossfadeController
import com.bralevel.crossfadeplayer.stubs.DeviceHost
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

class HearingSensitivityTest : UiSteps() {
    /**
     * Reads the controller's current transition mode by field name.
     */
    private fun CrossfadeController.mode(): TransitionMode = field("transitionMode")
    /** The stand-in of the MediaPlayer that plays the controller's background sound. */
    private fun CrossfadeController.background() =
        shadowOf(field<BackgroundSoundPlayer>("backgroundSoundPlayer").field<MediaPlayer>("player"))

    /** The button [button] on the preset card that shows [name]. */
    private fun inCard(name: String, button: String): SemanticsNodeInteraction {
        // The preset's id is looked up in storage by its shown name; single fails if that name
        // appears on more than one preset.
        val id = stored { observePresets().first() }.single { it.name == name }.id
        compose.onNode(hasScrollToKeyAction()).performScrollToKey(id); pass(300) // cards are keyed by preset id
        // Matches a node that has a child showing the button text and whose parent has a child
        // showing the preset name, so the button found is the one on that card.
        return find(hasAnyChild(hasText(button)) and hasParent(hasAnyChild(hasText(name))))
    }

    /**
     * Scans the folder, starts Album One's first song through the UI and returns the controller
     * that plays it.
     */
    private fun playMorning(): CrossfadeController {
        addFolder()
        tap("Artist A"); tap("Album One"); tap("Morning"); pass(1000)
        return controller!!
    }

    @Test
    fun barSwitchesTheModeAndPresetOfThePlayingController() {
        val c = playMorning()
        // The mode starts as NORMAL while hearing-sensitivity mode is off.
        assertEquals(TransitionMode.NORMAL, c.mode())
        after("聴覚過敏モード", Role.Switch).performClick(); pass()
        assertTrue(stored { observeHearingSensitivityModeEnabled().first() })
        assertEquals(TransitionMode.CROSSFADE_ONLY, c.mode()) // no preset chosen yet
        // Choosing the built-in white-noise preset makes it active and switches the controller to
        // constant background.
        tap("クロスフェードのみ"); tap("常時背景音(白色雑音)"); pass(3000)
        val preset = stored { observePresets().first() }.single { it.name == "常時背景音(白色雑音)" }
        assertEquals(preset.id, stored { observeActivePresetId().first() })
        assertEquals(TransitionMode.CONSTANT_BACKGROUND, c.mode())
        val sound = c.background()
        assertEquals(BackgroundSoundEngine.uriFor(app, SynthesizedSound.WHITE), sound.sourceUri)
        assertEquals(ShadowMediaPlayer.State.STARTED, sound.state)
        // The preset's volume of 0.4 reaches the background player.
        assertEquals(0.4f, sound.leftVolume, 0.01f)
        after("聴覚過敏モード", Role.Switch).performClick(); pass()
        assertEquals(TransitionMode.NORMAL, c.mode())
        // Turning the mode off sets the volume to 0 on that same background player.
        assertEquals(0f, sound.leftVolume, 0.01f)
    }

    // The gap's background sound stops with a skip, and a sound replaced while preparing lets its caller go on.
    @Test
    fun skipInTheGapSilencesTheBackgroundAndAReplacedPrepareReturns() {
        // A 4000 ms gap-only preset is made active, with the mode on, before any song plays.
        val preset = stored { addPreset("境目", TransitionMode.GAP_ONLY_BACKGROUND, "synth:WHITE", 0.4f, 4000) }
        stored { setActivePresetId(preset.id); setHearingSensitivityModeEnabled(true) }
        val c = playMorning()
        // Waits for the gap's sound to come up before skipping.
        passUntil { c.background().leftVolume > 0.1f }
        press("次の曲"); pass(1000)
        assertEquals("Noon", c.state.value.current?.title)
        // The skip leaves the background silent.
        assertEquals(0f, c.background().leftVolume, 0.01f)

        val sound = BackgroundSoundPlayer(app)
        var firstReturned = false
        // Main.immediate starts the first prepare right here, so it is already waiting when the
        // second one begins.
        CoroutineScope(Dispatchers.Main.immediate).launch { sound.prepare(BackgroundSoundSelection.parse("synth:WHITE")); firstReturned = true }
        val first = shadowOf(sound.field<MediaPlayer>("player"))
        // Waits up to about 2 s of real time for the first player to reach PREPARING, so the
        // second prepare replaces one that is still in progress.
        for (i in 0..2000) if (first.state == ShadowMediaPlayer.State.PREPARING) break else Thread.sleep(1)
        CoroutineScope(Dispatchers.Main.immediate).launch { sound.prepare(BackgroundSoundSelection.parse("synth:PINK")) }
        pass()
        // The first caller returned instead of hanging on the replaced player, and the newest
        // player ends up STARTED.
        assertTrue(firstReturned)
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(sound.field<MediaPlayer>("player")).state)
    }

    @Test
    fun presetsScreenAddsEditsPreviewsAndDeletesPresetsAndSetsTheCrossfade() {
        val opened = mutableListOf<DataSource>()
        // Every data source a MediaPlayer opens is recorded, and each one is given a 60 s duration
        // so that previews can prepare.
        ShadowMediaPlayer.setMediaInfoProvider { opened += it; ShadowMediaPlayer.MediaInfo(60_000, 0) }
        tap("聴覚過敏モードの設定"); pass()
        after("切り替えの秒数: 15秒(前後の曲を重ねる秒数・背景モードでも共通のまま)", Role.Button).performClick(); pass()
        // The button after the 15 s label lowers the crossfade length to 14 s.
        assertEquals(14_000L, stored { observeCrossfadeDurationMs().first() })
        assertTrue(shows("切り替えの秒数: 14秒(前後の曲を重ねる"))

        // the new-preset form names itself from what is chosen
        press("境目だけ背景音"); press("ピンクノイズ")
        press("今の設定の背景音を聞いてみる"); pass()
        assertTrue(shows("試聴中"))
        // The preview opened the synthesized pink noise.
        assertEquals(DataSource.toDataSource(app, BackgroundSoundEngine.uriFor(app, SynthesizedSound.PINK)), opened.last())
        press("試聴を止める")
        assertTrue(shows("試聴する"))
        press("保存"); pass()
        val added = stored { observePresets().first() }.last()
        // The saved name joins the mode, sound, volume and length that were chosen.
        assertEquals("境目だけ背景音・ピンクノイズ・音量40%・15秒", added.name)
        assertEquals(TransitionMode.GAP_ONLY_BACKGROUND, added.mode)
        assertEquals("synth:PINK", added.backgroundSoundSelection)
        assertEquals(added.id, stored { observeActivePresetId().first() }) // the first preset added becomes the active one

        inCard(added.name, "編集").performClick(); pass()
        type("夜用")
        press("常時背景音")
        press("保存")
        val edited = stored { observePresets().first() }.single { it.id == added.id }
        assertEquals("夜用" to TransitionMode.CONSTANT_BACKGROUND, edited.name to edited.mode)

        inCard("夜用", "削除").performClick(); pass()
        // Deleting the edited preset leaves the two other presets, and because it was the active
        // one, no preset is active any more.
        assertEquals(listOf("常時背景音(白色雑音)", "境目だけ背景音(白色雑音)"), stored { observePresets().first() }.map { it.name })
        assertNull(stored { observeActivePresetId().first() })
    }

    // A custom sound file from the picker, used by a preset on the playing controller, then removed.
    @Test
    fun customSoundFileBacksThePlayingPresetAndIsRemoved() {
        // The custom sound is set up while a song plays, so the change lands on the live
        // controller.
        val c = playMorning()
        after("聴覚過敏モード", Role.Switch).performClick(); pass()
        tap("聴覚過敏モードの設定"); pass()
        press("＋ 音楽ファイル(mp3 など)を背景音として追加")
        DeviceHost.answerPicker(activity, "Artist B/Album Two/01 Night.wav"); pass()
        val custom = stored { observeCustomBackgroundSounds().first() }.single()
        // The custom sound is named after the file and stored under its document uri.
        assertEquals("01 Night.wav" to DeviceHost.documentUri("Artist B/Album Two/01 Night.wav").toString(), custom.name to custom.uri)
        press("01 Night.wav"); press("保存"); pass(3000)
        assertEquals(TransitionMode.CONSTANT_BACKGROUND, c.mode())
        // The controller's background player now reads the custom file.
        assertEquals(custom.uri, c.background().sourceUri.toString())
        find(hasContentDescription("削除: 01 Night.wav")).performClick(); pass()
        // Deleting the sound from the list empties the stored custom sounds.
        assertEquals(emptyList<Any>(), stored { observeCustomBackgroundSounds().first() })
        find(hasText("背景音の種類: ")) // the preset's card no longer names the removed file
    }
}
