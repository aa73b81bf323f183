/*
 * Reads the picked document as UTF-8 text and passes it to the caller's apply step. The toast
 * appears only when the stream opens.
 */
package com.bralevel.crossfadeplayer

import android.net.Uri
import android.widget.Toast

suspend fun MainActivity.importBackup(uri: Uri, apply: suspend (String) -> Unit) {
    pendingBackupImportUri = null
    val json = contentResolver.openInputStream(uri)?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }
    if (json != null) {
        apply(json)
        Toast.makeText(this, "復元したよ", Toast.LENGTH_SHORT).show()
    }
}
