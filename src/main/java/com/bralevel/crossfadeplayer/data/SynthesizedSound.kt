/*
 * Pairs each background noise option with its display label and the name of its raw audio
 * resource.
 */
package com.bralevel.crossfadeplayer.data

enum class SynthesizedSound(val label: String, val rawResName: String) {
    WHITE("ホワイトノイズ", "bgsound_white"),
    PINK("ピンクノイズ", "bgsound_pink"),
    BROWN("ブラウンノイズ", "bgsound_brown"),
    FAN("換気扇っぽい音", "bgsound_fan"),
    WAVE("波の音っぽい音", "bgsound_wave"),
    RIVER("川のせせらぎっぽい音", "bgsound_river");
}
