/*
 * Appends one timestamped line naming a song and its playback position to a note file in the root
 * tree folder, creating the file on first use. It returns true only when the line was written.
 * formatMarkerTime renders the position as minutes and seconds.
 */
package com.bralevel.crossfadeplayer.data

import android.content.Context
import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private const val MARK_FILE_NAME = "歌詞修正メモ.txt"

/**
 * 再生中の曲の再生位置を「歌詞修正メモ.txt」に1行追記する。
 */
suspend fun markLyricForFix(
    context: Context,
    rootFolderUri: String,
    categoryPath: String,
    title: String,
    positionMs: Long,
): Boolean = withContext(Dispatchers.IO) {
    try {
        val root = DocumentFile.fromTreeUri(context, Uri.parse(rootFolderUri))
            ?: return@withContext false
        // An existing note file is matched by exact name and reused. Otherwise it is created, and
        // a null from createFile ends with false.
        val existing = root.listFiles().firstOrNull { it.name == MARK_FILE_NAME }
        val file = existing ?: root.createFile("text/plain", MARK_FILE_NAME)
            ?: return@withContext false
        val stamp = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.JAPAN).format(Date())
        // With an empty categoryPath the label is just the title.
        val songLabel = if (categoryPath.isNotEmpty()) "$categoryPath / $title" else title
        val line = "$stamp - $songLabel - 位置 ${formatMarkerTime(positionMs)}\n"
        val uri = file.uri
        // 追記モードで開けない場合は、それまでの内容を読んでから通常モードで開き直して書き戻す
        val stream = try {
            context.contentResolver.openOutputStream(uri, "wa")
        } catch (e: Exception) {
            val earlier = context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
            // The stream stays open just after the rewritten old bytes, so the line written below
            // lands at the end.
            context.contentResolver.openOutputStream(uri)?.apply { earlier?.let { write(it) } }
        }
        // Nothing is written when no stream can be opened, and that is reported as a failure.
        stream?.use { it.write(line.toByteArray(Charsets.UTF_8)) } ?: return@withContext false
        true
    } catch (e: Exception) {
        false
    }
}

internal fun formatMarkerTime(ms: Long): String {
    // Fractions of a second are cut off and minutes are not wrapped into hours: 125999 ms gives
    // "2:05", and 3700000 ms gives "61:40".
    val totalSec = ms / 1_000
    val m = totalSec / 60
    val s = totalSec % 60
    return "%d:%02d".format(m, s)
}
