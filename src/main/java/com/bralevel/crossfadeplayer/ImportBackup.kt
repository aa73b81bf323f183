package com.bralevel.crossfadeplayer

import android.widget.Toast

import androidx.compose.runtime.State

import com.bralevel.crossfadeplayer.data.Song

suspend fun importBackup(activity: MainActivity, songs: State<List<Song>>) {
    val uri = activity.pendingBackupImportUri
    if (uri == null) return
    // Cleared before reading, so a failed read is not retried.
    activity.pendingBackupImportUri = null
    val json = activity.contentResolver.openInputStream(uri)?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }
    // A stream that cannot be opened gives null: nothing is restored and no toast is shown.
    if (json != null) {
        applyBackup(activity, songs, json)
        Toast.makeText(activity, "復元したよ", Toast.LENGTH_SHORT).show()
    }
}
