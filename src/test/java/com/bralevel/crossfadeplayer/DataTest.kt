/*
 * Checks data-layer rules directly: natural ordering of names and the order of playback, how each
 * auto playlist picks and orders its songs, the 20-entry cap on queue history, a rescanned changed
 * file keeping its playlist entry, and lyric-fix notes going into one memo at the folder root. The
 * sorting and auto-playlist tests call the functions with hand-built Songs, while the others go
 * through the app and the generated music folder.
 */
package com.bralevel.crossfadeplayer

import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import com.bralevel.crossfadeplayer.data.AutoPlaylistType
import com.bralevel.crossfadeplayer.data.NaturalOrder
import com.bralevel.crossfadeplayer.data.SavedQueueTrack
import com.bralevel.crossfadeplayer.data.Song
import com.bralevel.crossfadeplayer.data.buildAutoPlaylist
import com.bralevel.crossfadeplayer.data.markLyricForFix
import com.bralevel.crossfadeplayer.data.sortedForPlayback
import com.bralevel.crossfadeplayer.stubs.DeviceHost
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.OutputStream
import java.util.function.Supplier

/** The data layer's rules the library, playlists, queue history and lyric-fix jobs rest on. */
class DataTest : AppTest() {
    /**
     * Builds a Song whose uri joins the folder path and the file name, so each entry is distinct;
     * only favourite, added time, play count and last-played time vary between entries.
     */
    private fun song(path: String, name: String, fav: Boolean = false, added: Long = 0, plays: Int = 0, last: Long? = null) =
        Song("u:$path/$name", "root", path, name, name, null, null, null, 1000, 0, fav, added, plays, last)

    @Test
    fun numbersSortByValueAndPlaybackGoesByFolderThenFileName() {
        // Numbers compare by value (1 < 02 < 10), digits sort ahead of letters, and letter case
        // doesn't separate a from B.
        assertEquals(listOf("1 x", "02 x", "10 x", "a", "B"), listOf("10 x", "B", "02 x", "a", "1 x").sortedWith(NaturalOrder))
        val songs = listOf(song("Disc 10", "1 a.wav"), song("Disc 2", "10 b.wav"), song("", "z.wav"), song("Disc 2", "2 c.wav"))
        // The root folder's song comes first, Disc 2 sorts before Disc 10 by number, and inside
        // Disc 2 "2 c" comes before "10 b".
        assertEquals(listOf("z.wav", "2 c.wav", "10 b.wav", "1 a.wav"), sortedForPlayback(songs).map { it.displayName })
    }

    @Test
    fun autoPlaylistsPickAndOrderTheirSongs() {
        val a = song("", "a", fav = true, added = 3)
        val b = song("", "b", added = 1, plays = 5, last = 100)
        val c = song("", "c", added = 2, plays = 2, last = 300)
        val all = listOf(a, b, c)
        // Only a is a favourite.
        assertEquals(listOf(a), buildAutoPlaylist(AutoPlaylistType.FAVORITES, all))
        // Most played leaves out a, which has no plays, and orders the rest by count: b with 5
        // before c with 2.
        assertEquals(listOf(b, c), buildAutoPlaylist(AutoPlaylistType.MOST_PLAYED, all))
        // Recently played keeps only songs that have a last-played time, newest first: c at 300,
        // then b at 100.
        assertEquals(listOf(c, b), buildAutoPlaylist(AutoPlaylistType.RECENTLY_PLAYED, all))
        // Recently added orders every song by added time, newest first: 3, then 2, then 1.
        assertEquals(listOf(a, c, b), buildAutoPlaylist(AutoPlaylistType.RECENTLY_ADDED, all))
    }

    @Test
    fun queueHistoryKeepsTheNewest20WithTheirTracks() = runBlocking {
        val repo = app.queueRepository
        // There are 21 saves, Q0 to Q20, one more than the history keeps.
        for (i in 0..20) {
            repo.saveQueue("Q$i", listOf(SavedQueueTrack(0, 0, "u$i", "T$i", null, 1000)), 0, 0)
            pass(20)
        }
        val queues = repo.observeQueues().first()
        // The list is newest first, and Q0, the oldest, is gone.
        assertEquals((20 downTo 1).map { "Q$it" }, queues.map { it.name })
        assertEquals(listOf("T1"), repo.getTracks(queues.last().id).map { it.title })
        // The id just below Q1's has no tracks left, so trimming a queue from the history takes
        // its tracks with it.
        assertEquals(emptyList<SavedQueueTrack>(), repo.getTracks(queues.last().id - 1))
    }

    @Test
    fun rescanOfAChangedSongKeepsItsPlaylistEntry() {
        addFolder()
        val noon = activity.viewModel.songs.value.first { it.title == "Noon" }
        val id = runBlocking { app.playlistRepository.createPlaylist("P").also { app.playlistRepository.addSong(it, noon.uri) } }
        val file = File(music, "Artist A/Album One/02 Noon.wav")
        // Rewrites the song with a new title and moves its modified time 5 s later, so the rescan
        // treats it as changed.
        TestMusic.wav(file, "Noon (Live)", "Artist A", "Album One", "Pop")
        file.setLastModified(file.lastModified() + 5000)
        tap("再スキャン"); pass(2000)
        // The playlist shows the new title, so the entry followed the song instead of being
        // dropped.
        assertEquals(listOf("Noon (Live)"), runBlocking { app.playlistRepository.observeSongs(id).first() }.map { it.title })
    }

    @Test
    fun lyricFixMemoIsAppendedAtTheFolderRoot() = runBlocking {
        val root = DeviceHost.treeUri(".").toString()
        // 65_000 ms is written as position 1:05.
        assertTrue(markLyricForFix(app, root, "Artist A/Album One", "Morning", 65_000))
        assertTrue(markLyricForFix(app, root, "", "Top", 5_000))
        val lines = File(music, "歌詞修正メモ.txt").readLines()
        assertEquals(2, lines.size)
        assertTrue(lines[0], lines[0].endsWith(" - Artist A/Album One / Morning - 位置 1:05"))
        assertTrue(lines[1], lines[1].endsWith(" - Top - 位置 0:05"))
        // Entries for songs in subfolders still go to the one memo at the root.
        assertFalse(File(music, "Artist A/Album One/歌詞修正メモ.txt").exists())
        // A provider that refuses append mode: the earlier entries are kept ahead of the new one.
        val memo = DocumentFile.fromTreeUri(app, Uri.parse(root))!!.findFile("歌詞修正メモ.txt")!!.uri
        var refused = false
        shadowOf(app.contentResolver).registerOutputStreamSupplier(memo, Supplier<OutputStream> {
            if (refused) null else { refused = true; throw IllegalArgumentException("no append") } })
        // This still reports success even though the first attempt to open the memo threw.
        assertTrue(markLyricForFix(app, root, "", "Again", 7_000))
        val after = File(music, "歌詞修正メモ.txt").readLines()
        assertTrue(refused); assertEquals(lines, after.dropLast(1))
        assertTrue(after.last(), after.last().endsWith(" - Again - 位置 0:07"))
        // A root that doesn't exist gives false instead of throwing.
        assertFalse(markLyricForFix(app, DeviceHost.treeUri("gone").toString(), "", "Top", 0))
    }
}
