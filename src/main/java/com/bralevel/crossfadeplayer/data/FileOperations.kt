/*
 * Deletes or renames a song's file through the Storage Access Framework and reports the outcome as
 * a Boolean.
 */
package com.bralevel.crossfadeplayer.data

import android.content.Context
import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs on the IO dispatcher; a null document or any exception yields false, never a throw.
 */
suspend fun deleteSongFile(context: Context, uriString: String): Boolean =
    withContext(Dispatchers.IO) {
        try {
            DocumentFile.fromSingleUri(context, Uri.parse(uriString))?.delete() ?: false
        } catch (e: Exception) {
            // Errors such as a permission that is no longer held come back as false, so callers
            // only see success or failure.
            false
        }
    }

/**
 * Same contract as deleteSongFile: false on null document or exception.
 */
suspend fun renameSongFile(context: Context, uriString: String, newDisplayName: String): Boolean =
    withContext(Dispatchers.IO) {
        // After a true result the document's uri may differ from uriString, because a rename can
        // give the document a new uri.
        try {
            // A single-document DocumentFile cannot rename; the tree form of the song uri can.
            DocumentFile.fromTreeUri(context, Uri.parse(uriString))?.renameTo(newDisplayName) ?: false
        } catch (e: Exception) {
            false
        }
    }
