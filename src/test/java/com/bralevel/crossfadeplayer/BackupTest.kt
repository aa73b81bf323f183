/*
 * Round-trips a backup. The test sets a favourite, play stats, a preset, the crossfade length and
 * a playlist, and exports them through the settings screen to a file in the music folder. It then
 * wipes all data, rescans, restores from that file and checks that each value came back.
 */
package com.bralevel.crossfadeplayer

import com.bralevel.crossfadeplayer.data.TransitionMode
import com.bralevel.crossfadeplayer.stubs.DeviceHost
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File

class BackupTest : AppTest() {
    /**
     * Looks the song up by title in the view model's current list, and throws if the scan hasn't
     * produced it.
     */
    private fun song(title: String) = activity.viewModel.songs.value.first { it.title == title }

    @Test
    fun exportedBackupRestoresFavouritesPlayCountsPresetsAndPlaylistsIntoAFreshState() {
        addFolder()
        val settings = app.repository.settingsStore
        runBlocking {
            app.repository.setFavorite(song("Morning").uri, true)
            app.repository.setPlayStats(song("Noon").uri, 3, 1_234L)
            val preset = settings.addPreset("夜用", TransitionMode.GAP_ONLY_BACKGROUND, "synth:PINK", 0.3f, 6_000L)
            settings.setActivePresetId(preset.id)
            settings.setCrossfadeDurationMs(9_000L)
            val id = app.playlistRepository.createPlaylist("朝の曲")
            app.playlistRepository.addSong(id, song("Night").uri)
            app.playlistRepository.addSong(id, song("Morning").uri)
        }
        pass(500)
        tap("設定"); tap("バックアップを作成")
        // Answering the picker with a folder makes the export create a file inside it, and that
        // file must be the only one there.
        DeviceHost.answerPicker(activity, "backup/"); pass(1000)
        val file = File(music, "backup").listFiles()!!.single()
        assertTrue(file.name.endsWith(".json"))

        // After the wipe the folder is added and scanned again, so the songs return without their
        // earlier stats.
        wipeData(); pass(500)
        tap("フォルダ"); addFolder()
        // All three songs being unfavourited shows that the wipe removed the favourite before the
        // restore.
        assertEquals(listOf(false, false, false), activity.viewModel.songs.value.map { it.isFavorite })
        tap("設定"); tap("バックアップから復元")
        DeviceHost.answerPicker(activity, "backup/${file.name}"); pass(2000)

        assertTrue(song("Morning").isFavorite)
        assertEquals(3, song("Noon").playCount)
        assertEquals(1_234L, song("Noon").lastPlayedAt)
        runBlocking {
            val preset = settings.observePresets().first().first { it.name == "夜用" }
            assertEquals(TransitionMode.GAP_ONLY_BACKGROUND, preset.mode)
            assertEquals(preset.id, settings.observeActivePresetId().first())
            assertEquals(9_000L, settings.observeCrossfadeDurationMs().first())
            val playlist = app.playlistRepository.observePlaylists().first().single()
            assertEquals("朝の曲", playlist.name)
            // The playlist keeps its added order, Night before Morning, rather than library order.
            assertEquals(listOf("Night", "Morning"), app.playlistRepository.observeSongs(playlist.id).first().map { it.title })
        }
    }
}
