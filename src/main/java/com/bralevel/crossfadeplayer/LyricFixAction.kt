/*
 * Writes the song's playback position into the lyric-fix note via markLyricForFix, then reports
 * the Boolean outcome in a short Toast.
 */
package com.bralevel.crossfadeplayer

import android.widget.Toast
import com.bralevel.crossfadeplayer.data.Song
import com.bralevel.crossfadeplayer.data.markLyricForFix

/**
 * [song] の [positionMs] の位置を歌詞修正メモに書き込み、結果を Toast で知らせる。
 */
internal class LyricFixAction(
    private val activity: MainActivity,
    private val song: Song,
    private val positionMs: Long,
) {
    suspend fun run() {
        val ok = markLyricForFix(activity, song.rootFolderUri, song.categoryPath, song.title, positionMs)
        // The Toast appears only after the suspending write returns, and its message depends
        // solely on the returned flag.
        Toast.makeText(activity, if (ok) "歌詞修正メモに書き込んだよ" else "書き込みに失敗した…フォルダを登録し直すと直るかも", Toast.LENGTH_SHORT).show()
    }
}
