/*
 * Lists four actions to take when a song ends.
 */
package com.bralevel.crossfadeplayer.data

/** 曲終了時の次アクション */
enum class SongEndBehavior {
    PLAY_NEXT,
    STOP,
    ADVANCE_AND_STOP,
    REPEAT_SONG
}
