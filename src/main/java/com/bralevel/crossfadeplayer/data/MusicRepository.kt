/*
 * Keeps the song database in step with the chosen music folders and the excluded-folder setting,
 * so callers work through one object. Adding a folder saves it, reads the excluded paths once,
 * then scans that folder into the song table. Removing or excluding deletes the matching rows
 * directly, and observed songs are re-sorted for playback on each database emission.
 */
package com.bralevel.crossfadeplayer.data

import android.content.Context
import android.net.Uri

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

class MusicRepository(context: Context) {

    private val db = AppDatabase.get(context)
    private val scanner = FolderScanner(context)

    val folderStore = MusicFolderStore(context)
    val settingsStore = SettingsStore(context)

    fun observeSongs(): Flow<List<Song>> =
        db.songDao().observeAll().map { list -> sortedForPlayback(list) }

    suspend fun addFolderAndScan(folderUri: Uri) {
        val treeUriString = folderUri.toString()
        folderStore.addFolder(treeUriString)
        // first() takes one snapshot of the excluded paths, so exclusions changed during the scan
        // do not affect it.
        val excluded = settingsStore.observeExcludedFolders().first()
        scanner.scanFolder(folderUri, db.songDao(), excluded)
    }

    suspend fun removeFolder(folderUri: Uri) {
        val treeUriString = folderUri.toString()
        folderStore.removeFolder(treeUriString)
        db.songDao().deleteByFolder(folderUri.toString())
    }

    /**
     * Folders are scanned one after another, all with the same exclusion snapshot read before the
     * loop.
     */
    suspend fun rescanAllFolders(folderUris: Collection<String>) {
        val excluded = settingsStore.observeExcludedFolders().first()
        folderUris.forEach { uriString ->
            scanner.scanFolder(
                rootFolderUri = Uri.parse(uriString),
                songDao = db.songDao(),
                excludedCategoryPaths = excluded
            )
        }
    }

    suspend fun excludeFolder(categoryPath: String) {
        val current = settingsStore.observeExcludedFolders().first()
        // The setting is rewritten from the snapshot plus this path, then its songs are deleted so
        // they vanish without a rescan.
        settingsStore.setExcludedFolders(current + categoryPath)
        db.songDao().deleteByCategoryPath(categoryPath)
    }

    suspend fun includeFolder(categoryPath: String) {
        val current = settingsStore.observeExcludedFolders().first()
        // Nothing is added back here; songs under this path return only after a later scan.
        settingsStore.setExcludedFolders(current - categoryPath)
    }

    /**
     * Excluded paths in the settings store are left unchanged.
     */
    suspend fun resetAll() {
        db.songDao().deleteAll()
        folderStore.clearAll()
    }


    suspend fun setFavorite(uri: String, isFavorite: Boolean) {
        db.songDao().setFavorite(uri, isFavorite)
    }

    suspend fun deleteSongByUri(uri: String) {
        db.songDao().deleteByUris(listOf(uri))
    }

    suspend fun setPlayStats(uri: String, playCount: Int, lastPlayedAt: Long?) {
        db.songDao().setPlayStats(uri, playCount, lastPlayedAt)
    }

    suspend fun recordSongPlayed(uri: String) {
        // The play time is the device clock in epoch milliseconds.
        db.songDao().recordPlay(uri, System.currentTimeMillis())
    }
}
