/*
 * Runs the whole app under Robolectric against a generated music folder. TestMusic writes tagged
 * WAV files. AppTest's rule chain first builds the folder, installs DeviceHost over it and wipes
 * stored data, and only then lets the compose rule launch MainActivity, so the app starts against
 * that folder as on a fresh install. Tests then drive the UI by visible text through node, tap and
 * shows, and they advance device time with pass, which every tap also calls.
 */
package com.bralevel.crossfadeplayer

import android.content.Context
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import com.bralevel.crossfadeplayer.data.AppDatabase
import com.bralevel.crossfadeplayer.data.folderDataStore
import com.bralevel.crossfadeplayer.data.settingsDataStore
import com.bralevel.crossfadeplayer.playback.CrossfadeController
import com.bralevel.crossfadeplayer.stubs.DeviceHost
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.io.RandomAccessFile
import java.nio.file.Files
import kotlin.concurrent.thread
import kotlin.math.PI
import kotlin.math.sin

/** Tagged PCM WAV files (RIFF LIST/INFO: title, artist, album, genre), as a user's music folder holds them. */
object TestMusic {
    /**
     * Writes a mono, 16-bit, 8 kHz sine wave: 12 seconds give 96000 samples, which is 192000 bytes
     * of data.
     */
    fun wav(file: File, title: String, artist: String, album: String, genre: String, seconds: Int = 12, hz: Int = 440) {
        val rate = 8000
        val pcm = java.io.ByteArrayOutputStream()
        for (i in 0 until seconds * rate) {
            // An amplitude of 6000 stays well inside the 16-bit range, so no sample overflows; the
            // low byte is written first because WAV data is little-endian.
            val v = (6000 * sin(2 * PI * hz * i / rate)).toInt()
            pcm.write(v and 0xff); pcm.write((v shr 8) and 0xff)
        }
        fun chunk(id: String, data: ByteArray): ByteArray {
            // RIFF chunks are padded to an even size; allocate leaves the pad byte as zero, while
            // the size field keeps the unpadded length.
            val pad = if (data.size % 2 == 1) 1 else 0
            return java.nio.ByteBuffer.allocate(8 + data.size + pad).order(java.nio.ByteOrder.LITTLE_ENDIAN)
                .put(id.toByteArray()).putInt(data.size).put(data).array()
        }
        // The fmt fields are PCM format 1, one channel, the sample rate, a byte rate of rate*2 =
        // 16000, a block align of 2 and 16 bits per sample.
        val fmt = java.nio.ByteBuffer.allocate(16).order(java.nio.ByteOrder.LITTLE_ENDIAN)
            .putShort(1).putShort(1).putInt(rate).putInt(rate * 2).putShort(2).putShort(16).array()
        // Each tag value gets a trailing zero byte before chunking, so "Morning" becomes an 8-byte
        // chunk that needs no pad.
        val info = "INFO".toByteArray() + listOf("INAM" to title, "IART" to artist, "IPRD" to album, "IGNR" to genre)
            .map { (k, v) -> chunk(k, v.toByteArray() + 0) }.reduce(ByteArray::plus)
        val body = "WAVE".toByteArray() + chunk("fmt ", fmt) + chunk("data", pcm.toByteArray()) + chunk("LIST", info)
        file.parentFile.mkdirs()
        // setLength(0) truncates the file first, so rewriting a file with shorter content leaves
        // none of the old bytes behind.
        RandomAccessFile(file, "rw").use { it.setLength(0); it.write(chunk("RIFF", body)) }
    }

    /** Two artists, two albums, a .lrc beside the first song. */
    fun standard(dir: File) {
        wav(File(dir, "Artist A/Album One/01 Morning.wav"), "Morning", "Artist A", "Album One", "Pop", hz = 440)
        wav(File(dir, "Artist A/Album One/02 Noon.wav"), "Noon", "Artist A", "Album One", "Pop", hz = 550)
        wav(File(dir, "Artist B/Album Two/01 Night.wav"), "Night", "Artist B", "Album Two", "Jazz", hz = 660)
        File(dir, "Artist A/Album One/01 Morning.lrc")
            .writeText("[00:00.00]Good morning\n[00:04.00]The sun comes up\n[00:08.00]A new day\n")
    }
}

/**
 * The app as a user runs it: the device stand-ins serve a music folder, then Android starts CrossfadePlayerApp and
 * MainActivity from the manifest; the test drives the screens.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    /**
     * Each test instance gets its own temporary folder, which after() deletes.
     */
    val music: File = Files.createTempDirectory("music").toFile()

    /** The folder's contents; the standard set unless a test class says otherwise. */
    open fun makeMusic(dir: File) = TestMusic.standard(dir)

    /**
     * This is not itself annotated as a rule; it runs only as the inner rule of the chain below.
     */
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * The outer rule's before runs ahead of the activity launch, and its after runs once the
     * compose rule has finished.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            makeMusic(music)
            DeviceHost.install(ApplicationProvider.getApplicationContext(), music)
            wipeData()
        }
        override fun after() { music.deleteRecursively() }
    }).around(compose)

    val activity: MainActivity get() = compose.activity
    val app: CrossfadePlayerApp get() = activity.application as CrossfadePlayerApp

    /**
     * Empties the app's database and DataStores as a fresh install has them: their singletons live as long as the
     * test process, so without this one test would see the library, settings and history of the one before.
     */
    fun wipeData() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // clearAllTables runs on a separate thread that is then joined, because Room refuses to
        // run it on the main thread.
        thread { AppDatabase.get(context).clearAllTables() }.join()
        runBlocking { context.settingsDataStore.edit { it.clear() }; context.folderDataStore.edit { it.clear() } }
    }

    /** Lets [ms] of device time pass: playback, timers and the app's background work run meanwhile. */
    fun pass(ms: Long = 500) = DeviceHost.pass(ms, compose)

    /**
     * This searches the unmerged tree, so text inside a merged clickable parent still counts as
     * present.
     */
    private fun exists(m: SemanticsMatcher) = compose.onAllNodes(m, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()

    /** The node showing [text] (or with that icon description), scrolled into view; unmerged, so a tap lands on it. */
    fun node(text: String): SemanticsNodeInteraction {
        val m = hasText(text) or hasContentDescription(text)
        // This runs only when the node isn't composed yet: each scrollable container is asked to
        // scroll to it, and runCatching ignores the containers that don't hold it.
        if (!exists(m)) for (i in compose.onAllNodes(hasScrollToNodeAction()).fetchSemanticsNodes().indices)
            runCatching { compose.onAllNodes(hasScrollToNodeAction())[i].performScrollToNode(m) }
        check(exists(m)) { "no node '$text' on the screen" }
        // When there are several matches, the first in tree order is used.
        return compose.onAllNodes(m, useUnmergedTree = true).onFirst()
    }

    /**
     * Every tap is followed by 300 ms of device time, so the click's effects settle before the
     * next step.
     */
    fun tap(text: String) { node(text).performClick(); pass(300) }

    /**
     * Unlike node, this matches text as a substring and never scrolls, so it sees only what is
     * already composed.
     */
    fun shows(text: String): Boolean = exists(hasText(text, substring = true) or hasContentDescription(text))

    /** Adds [path] of the music folder through the library's folder picker and waits for the scan. */
    fun addFolder(path: String = ".") {
        tap("フォルダを追加")
        DeviceHost.answerPicker(activity, path)
        // 2000 ms gives the scan time to finish before the caller looks at the library.
        pass(2000)
    }

    /** The controller the playback service plays now. */
    val controller: CrossfadeController? get() = activity.binder?.currentController()
}
