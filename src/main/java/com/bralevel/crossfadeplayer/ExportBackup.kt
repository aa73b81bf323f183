package com.bralevel.crossfadeplayer

import android.widget.Toast

import androidx.compose.runtime.State

import com.bralevel.crossfadeplayer.data.HearingSensitivityPreset
import com.bralevel.crossfadeplayer.data.Song

suspend fun exportBackup(activity: MainActivity, songs: State<List<Song>>, presets: State<List<HearingSensitivityPreset>>, activePresetId: State<String>, hearingSensitivityModeEnabled: State<Boolean>, crossfadeDurationMs: State<Long>, lyricsFontSizeSp: State<Int>) {
    val uri = activity.pendingBackupExportUri
    if (uri == null) return
    // Clears the pending target before writing, so each chosen file is written at most once, even
    // if the write fails.
    activity.pendingBackupExportUri = null
    val json = buildBackupJson(activity, songs, presets, activePresetId, hearingSensitivityModeEnabled, crossfadeDurationMs, lyricsFontSizeSp)
    // The whole backup is written as UTF-8. A null stream writes nothing.
    activity.contentResolver.openOutputStream(uri)?.use { output ->
        output.write(json.toByteArray(Charsets.UTF_8))
    }
    Toast.makeText(activity, "バックアップを作ったよ", Toast.LENGTH_SHORT).show()
}
