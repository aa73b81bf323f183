/*
 * Drives the library screens the way a user would and checks the results in the repository, the
 * player controller and the text on screen. Each test adds the music folder, taps through folders,
 * tabs, search or menus, and lets device time pass with pass before it reads any state. The
 * private helpers read songs from the first emission of the repository flow and the queue from the
 * controller, so the checks do not depend on what is scrolled into view. The queue and
 * current-track helpers assume playback has already started.
 */
package com.bralevel.crossfadeplayer

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.filter
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.bralevel.crossfadeplayer.data.Song
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File

class LibraryTest : AppTest() {
    /**
     * Blocks the test thread for the first emission only, so the result is the stored library at
     * that moment and not a live view.
     */
    private fun songs(): List<Song> = runBlocking { app.repository.observeSongs().first() }
    private fun titles() = songs().map { it.title }
    /**
     * Throws if nothing has started playback yet, because controller is asserted non-null.
     */
    private fun queue() = controller!!.tracks.map { it.title }
    private fun current() = controller!!.state.value.current?.title
    /**
     * Replaces the whole content of the single text field on screen instead of typing keys, then
     * waits 300 ms so results that depend on it, such as search matches, can recompose.
     */
    private fun type(text: String) { compose.onNode(hasSetTextAction()).performTextReplacement(text); pass(300) }

    @Test
    fun pickedFolderIsScannedAndASongPlaysTheWholeLibraryFromIt() {
        addFolder()
        // The scanned folder holds three songs.
        assertEquals(3, activity.viewModel.songs.value.size)
        // Tapping a song inside one album still queues the entire library in library order, with
        // the tapped song current.
        tap("Artist A"); tap("Album One"); tap("Noon")
        pass(1000)
        val c = controller!!
        assertEquals(listOf("Morning", "Noon", "Night"), c.tracks.map { it.title })
        assertEquals("Noon", c.state.value.current?.title)
        assertTrue(c.state.value.isPlaying)
        assertTrue(shows("再生中"))
    }

    @Test
    fun rescanFollowsTheFolderAndKeepsFavouritesThenResetEmptiesTheLibrary() {
        addFolder()
        // Marks Morning as a favourite before its file changes, so the rescan can be checked for
        // keeping the flag.
        runBlocking { app.repository.setFavorite(songs().first { it.title == "Morning" }.uri, true) }
        val morning = File(music, "Artist A/Album One/01 Morning.wav")
        TestMusic.wav(morning, "Morning Glory", "Artist A", "Album One", "Pop")
        // Moving the modification time 5 s forward makes the rewritten file count as changed, so
        // the rescan rereads its tags and picks up the new title.
        morning.setLastModified(morning.lastModified() + 5000)
        File(music, "Artist A/Album One/02 Noon.wav").delete()
        TestMusic.wav(File(music, "Artist B/Album Two/02 Dawn.wav"), "Dawn", "Artist B", "Album Two", "Jazz")
        tap("再スキャン"); pass(2000)
        // Noon has left the library, Dawn has joined it and Morning now carries its new title, in
        // that library order.
        assertEquals(listOf("Morning Glory", "Night", "Dawn"), titles())
        // Morning Glory is still the first song and is still a favourite, so the flag survives the
        // rescan.
        assertTrue(songs().first().isFavorite)

        // A reset empties the library and brings back the prompt for a first folder.
        tap("ライブラリをリセット"); pass(1000)
        assertEquals(emptyList<String>(), titles())
        assertTrue(shows("音楽フォルダがまだ登録されていないよ"))
    }

    @Test
    fun removingAFolderInAdvancedSettingsDropsOnlyItsSongs() {
        // Artist A supplies Morning and Noon and Artist B supplies Night.
        addFolder("Artist A"); addFolder("Artist B")
        assertEquals(listOf("Morning", "Noon", "Night"), titles())
        tap("設定"); tap("高度な設定")
        // Every folder row has its own 外す button, so the test clicks the one whose vertical centre
        // lies inside the Artist A row.
        val row = node("Artist A").fetchSemanticsNode().boundsInRoot
        compose.onAllNodes(hasText("外す")).filter(SemanticsMatcher("beside Artist A") {
            it.boundsInRoot.center.y in row.top..row.bottom }).onFirst().performClick()
        pass(1000)
        assertEquals(listOf("Night"), titles())
        assertEquals(1, activity.viewModel.folderUris.value.size)
        // Removing a folder only drops its songs from the library. The files stay on disk.
        assertTrue(File(music, "Artist A/Album One/01 Morning.wav").exists())
    }

    @Test
    fun excludedSubfolderLeavesTheLibraryUntilReincludedInAdvancedSettings() {
        addFolder()
        // Excluding Album One removes both of its songs at once.
        tap("Artist A"); tap("「Album One」を除外"); pass(1000)
        assertEquals(listOf("Night"), titles())
        // The exclusion must survive a rescan.
        tap("再スキャン"); pass(2000)
        assertEquals(listOf("Night"), titles())
        tap("設定"); tap("高度な設定")
        // Finding this node asserts that the excluded path is listed in the advanced settings.
        node("Artist A/Album One")
        tap("ライブラリに戻す"); pass(2000)
        assertEquals(listOf("Morning", "Noon", "Night"), titles())
        assertTrue(shows("除外しているフォルダはないよ"))
    }

    @Test
    fun miniPlayerPausesResumesSkipsAndOpensThePlayer() {
        addFolder()
        tap("Artist A"); tap("Album One"); tap("Noon"); pass(1000)
        // The mini player stays visible while the folder tab is shown.
        tap("フォルダ")
        assertTrue(shows("フォルダを追加"))
        tap("一時停止"); pass(500)
        assertFalse(controller!!.state.value.isPlaying)
        tap("再生"); pass(500)
        assertTrue(controller!!.state.value.isPlaying)
        tap("次の曲"); pass(500)
        assertEquals("Night", current())
        tap("前の曲"); pass(500)
        assertEquals("Noon", current())
        // Tapping the title in the mini player opens the full player, which replaces the folder
        // screen.
        tap("Noon")
        assertTrue(shows("再生中"))
        assertFalse(shows("フォルダを追加"))
    }

    @Test
    fun fileMenuRenamesAndDeletesTheSongFileOnlyWhenFileOperationsAreOn() {
        addFolder()
        tap("Artist A"); tap("Album One")
        tap("「Noon」のファイル操作")
        // The new file name is typed into the rename dialog.
        type("02 Midday.wav")
        tap("名前を変更"); pass(2000)
        val album = File(music, "Artist A/Album One")
        assertTrue(File(album, "02 Midday.wav").isFile)
        assertFalse(File(album, "02 Noon.wav").exists())
        // The renamed file keeps its place in the library, and display names follow the files on
        // disk.
        assertEquals(listOf("01 Morning.wav", "02 Midday.wav", "01 Night.wav"), songs().map { it.displayName })

        tap("「Morning」のファイル操作"); tap("削除"); pass(1000)
        assertFalse(File(album, "01 Morning.wav").exists())
        assertEquals(listOf("Noon", "Night"), titles())
        assertFalse(shows("Morning"))

        // With file operations turned off, the menu buttons disappear from the rows.
        activity.viewModel.setFileOperationsEnabled(false); pass(500)
        assertFalse(shows("「Noon」のファイル操作"))
    }

    @Test
    fun searchMatchesTitleArtistAndAlbumAndPlaysTheWholeLibraryFromTheSong() {
        addFolder()
        tap("検索")
        // "two" matches only the album Album Two, so only Night is shown.
        type("two")
        assertTrue(shows("Night")); assertFalse(shows("Morning"))
        // Matching ignores case: "ARTIST A" finds both Artist A songs.
        type("ARTIST A")
        assertTrue(shows("Morning")); assertTrue(shows("Noon")); assertFalse(shows("Night"))
        type("xyz")
        assertTrue(shows("見つからなかったよ"))
        // Searching narrows what is shown but not what is played. The queue is still the whole
        // library.
        type("noon")
        tap("Noon"); pass(1000)
        assertEquals(listOf("Morning", "Noon", "Night"), queue())
        assertEquals("Noon", current())
        assertTrue(shows("再生中"))
    }

    @Test
    fun albumArtistAndGenreTabsPlayWithinTheTappedGroup() {
        addFolder()
        // Group rows show their song count in parentheses, and the queue holds only that group's
        // songs.
        tap("アルバム"); tap("Album One (2)"); tap("Noon"); pass(1000)
        assertEquals(listOf("Morning", "Noon"), queue())
        assertEquals("Noon", current())
        tap("アーティスト"); tap("Artist B (1)"); tap("Night"); pass(1000)
        assertEquals(listOf("Night"), queue())
        // The Pop genre holds Morning and Noon, so tapping Morning queues exactly those two.
        tap("ジャンル"); tap("Pop (2)"); tap("Morning"); pass(1000)
        assertEquals(listOf("Morning", "Noon"), queue())
        assertEquals("Morning", current())
    }

    @Test
    fun aPlayIsCountedAfter15SecondsOfTheSameSong() {
        // A 30-second song lets playback run past the 15 s mark without the song ending.
        TestMusic.wav(File(music, "Extra/Evening.wav"), "Evening", "Artist C", "Album Three", "Pop", seconds = 30)
        addFolder()
        // Morning plays for only 3 s before another song replaces it, so it must not be counted.
        tap("Artist A"); tap("Album One"); tap("Morning"); pass(3000)
        tap("フォルダ"); tap("Extra"); tap("Evening"); pass(14_000)
        // After 14 s of Evening there is still no play counted. Two more seconds pass the 15 s
        // threshold.
        assertEquals(0, songs().first { it.title == "Evening" }.playCount)
        pass(2000)
        val evening = songs().first { it.title == "Evening" }
        assertEquals(1, evening.playCount)
        assertNotNull(evening.lastPlayedAt)
        assertEquals(0, songs().first { it.title == "Morning" }.playCount)
    }
}
