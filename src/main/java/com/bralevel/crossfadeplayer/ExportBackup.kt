/*
 * Writes the caller-built backup JSON as UTF-8 into the picked document, then shows a short toast.
 */
package com.bralevel.crossfadeplayer

import android.net.Uri
import android.widget.Toast

suspend fun MainActivity.exportBackup(uri: Uri, buildJson: suspend () -> String) {
    // Cleared first, so the pending request is used up even if building the JSON throws.
    pendingBackupExportUri = null
    val json = buildJson()
    contentResolver.openOutputStream(uri)?.use { output ->
        output.write(json.toByteArray(Charsets.UTF_8))
    }
    Toast.makeText(this, "バックアップを作ったよ", Toast.LENGTH_SHORT).show()
}
