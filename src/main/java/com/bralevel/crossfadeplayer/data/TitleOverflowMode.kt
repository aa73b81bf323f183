package com.bralevel.crossfadeplayer.data

/** タイトルがはみ出す時の挙動 */
enum class TitleOverflowMode { MARQUEE, TWO_LINE }
