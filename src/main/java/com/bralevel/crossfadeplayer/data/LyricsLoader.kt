/*
 * Finds the .lrc beside a song by swapping the extension in the song's document ID within the same
 * tree. It reads the file as UTF-8 and parses it with parseLrc. A missing file or any failure
 * yields null.
 */
package com.bralevel.crossfadeplayer.data

import android.content.Context
import android.net.Uri
import android.provider.DocumentsContract
import androidx.documentfile.provider.DocumentFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 曲ファイルと同じ場所（同じサブフォルダ）の同じ名前の .lrc を読む。
 * 対応する .lrc が無ければ null。
 */
suspend fun loadLyricsForSong(context: Context, songUri: String): List<LyricLine>? =
    withContext(Dispatchers.IO) {
        try {
            val song = Uri.parse(songUri)
            val docId = DocumentsContract.getDocumentId(song)
            // With no dot the whole ID is the base, so "a.mp3" and "a" both map to "a.lrc".
            val base = docId.substringBeforeLast('.', docId)
            val lrcDocId = "$base.lrc"
            // A song whose ID already ends in .lrc would map to itself, so it gets null.
            if (lrcDocId == docId) return@withContext null
            val lrcUri = DocumentsContract.buildDocumentUriUsingTree(song, lrcDocId)
            val lrcDoc = DocumentFile.fromSingleUri(context, lrcUri) ?: return@withContext null
            // A URI can be built for a document that is absent, so existence is checked before
            // opening.
            if (!lrcDoc.exists()) return@withContext null
            val text = context.contentResolver.openInputStream(lrcUri)
                ?.use { it.readBytes().decodeToString() }
                ?: return@withContext null
            parseLrc(text)
        } catch (e: Exception) {
            null
        }
    }
