/*
 * Lists four ways playback moves from one song to the next.
 */
package com.bralevel.crossfadeplayer.data

/** 曲間の遷移モード */
enum class TransitionMode {
    NORMAL,
    CROSSFADE_ONLY,
    CONSTANT_BACKGROUND,
    GAP_ONLY_BACKGROUND
}
