/*
 * Exercises playlists from library rows and from the playlists tab, including the automatic lists
 * for favourites and play statistics. Results are read back from the playlist repository, with
 * names mapped to song titles. UI steps such as tapTab, find, type and pass come from UiSteps.
 */
package com.bralevel.crossfadeplayer

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class PlaylistTest : UiSteps() {
    /**
     * Builds a map from name to titles, so two playlists with the same name would merge into one
     * key.
     */
    private fun playlists() = runBlocking {
        app.playlistRepository.observePlaylists().first().associate { p ->
            p.name to app.playlistRepository.observeSongs(p.id).first().map { it.title }
        }
    }

    /**
     * Lists the visible titles in semantics order, which lets the tests check on-screen ordering
     * and not just presence.
     */
    private fun songTitlesShown() = compose.onAllNodes(hasText("Morning") or hasText("Noon") or hasText("Night"), true)
        .fetchSemanticsNodes().map { it.config[SemanticsProperties.Text].joinToString() }

    @Test
    fun starAndAddButtonOnALibraryRow() {
        addFolder()
        tap("Artist A"); tap("Album One")
        // The first star on the album page belongs to Morning, the first row.
        tap("お気に入りに追加") // Morning's star
        assertEquals(listOf("Morning"), activity.viewModel.songs.value.filter { it.isFavorite }.map { it.title })
        assertTrue(shows("お気に入りから外す"))
        // Index 1 is the second row's button, which belongs to Noon.
        compose.onAllNodes(hasContentDescription("Add to playlist"), true)[1].performClick(); pass() // Noon's
        assertTrue(shows("プレイリストに追加"))
        type("Drive")
        tap("作成して追加")
        assertEquals(mapOf("Drive" to listOf("Noon")), playlists())
        tap("お気に入りから外す")
        assertEquals(emptyList<String>(), activity.viewModel.songs.value.filter { it.isFavorite }.map { it.title })
    }

    @Test
    fun playlistsTabCreatesFillsPlaysEditsAndDeletesAPlaylist() {
        addFolder()
        tapTab("プレイリスト")
        tap("プレイリストを作成")
        // With an empty name, the create button is disabled.
        find(hasAnyChild(hasText("作成"))).assertIsNotEnabled() // an empty name creates nothing
        type("Drive"); tap("作成")
        assertEquals(mapOf("Drive" to emptyList<String>()), playlists())
        tapTab("フォルダ"); tap("Artist A"); tap("Album One")
        // Adds the first two rows, Morning and Noon, to Drive through the picker.
        for (row in 0..1) {
            compose.onAllNodes(hasContentDescription("Add to playlist"), true)[row].performClick(); pass()
            tap("Drive")
        }
        assertEquals(mapOf("Drive" to listOf("Morning", "Noon")), playlists())
        tapTab("プレイリスト"); tap("Drive"); pass()
        assertEquals(listOf("Morning", "Noon"), songTitlesShown())
        // Playing from a playlist queues only that playlist's songs, in playlist order.
        tap("Noon"); pass(1000)
        val c = controller!!
        assertEquals(listOf("Morning", "Noon"), c.tracks.map { it.title })
        assertEquals("Noon", c.state.value.current?.title)
        assertTrue(shows("再生中"))
        tapTab("プレイリスト"); tap("Drive"); pass()
        tap("「Morning」を外す")
        assertEquals(mapOf("Drive" to listOf("Noon")), playlists())
        tap("プレイリストを削除")
        // Deleting a playlist asks for confirmation first.
        assertTrue(shows("「Drive」を削除するよ。曲のファイルは消えないよ。"))
        tap("削除"); pass()
        assertEquals(emptyMap<String, List<String>>(), playlists())
        assertTrue(shows("まだプレイリストがないよ"))
        assertFalse(shows("Drive"))
    }

    @Test
    fun autoPlaylistsFollowFavouritesAndPlayStatistics() {
        addFolder()
        val byTitle = activity.viewModel.songs.value.associateBy { it.title }
        runBlocking {
            app.repository.setFavorite(byTitle.getValue("Night").uri, true)
            // Morning has 2 plays, last at 1000. Noon has 5 plays, last at 500.
            app.repository.setPlayStats(byTitle.getValue("Morning").uri, 2, 1_000L)
            app.repository.setPlayStats(byTitle.getValue("Noon").uri, 5, 500L)
        }
        pass()
        tapTab("プレイリスト"); tap("お気に入り"); pass()
        assertEquals(listOf("Night"), songTitlesShown())
        tapTab("プレイリスト"); tap("よく聴く曲"); pass()
        // Most-played order puts Noon (5) before Morning (2).
        assertEquals(listOf("Noon", "Morning"), songTitlesShown())
        tapTab("プレイリスト"); tap("最近再生した曲"); pass()
        // Recent order puts Morning (last at 1000) before Noon (500).
        assertEquals(listOf("Morning", "Noon"), songTitlesShown())
        tap("Noon"); pass(1000)
        // Playing from an automatic list queues just that list's songs.
        assertEquals(listOf("Morning", "Noon"), controller!!.tracks.map { it.title })
        assertEquals("Noon", controller!!.state.value.current?.title)
    }
}
