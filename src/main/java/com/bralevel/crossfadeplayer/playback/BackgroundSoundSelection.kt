/*
 * Turns a background sound choice into a prefixed string for storage and back, and finds its
 * display name. Synth choices store the enum name after "synth:", and custom files store the raw
 * URI after "custom:".
 */
package com.bralevel.crossfadeplayer.playback

import com.bralevel.crossfadeplayer.data.CustomBackgroundSound
import com.bralevel.crossfadeplayer.data.SynthesizedSound

sealed class BackgroundSoundSelection {
    data class Synth(val sound: SynthesizedSound) : BackgroundSoundSelection()
    data class CustomFile(val uri: String) : BackgroundSoundSelection()

    companion object {
        private const val SYNTH_PREFIX = "synth:"
        private const val CUSTOM_PREFIX = "custom:"

        /**
         * Round-trips with parse for every enum name; e.g. Synth(WHITE) becomes "synth:WHITE".
         */
        fun encode(selection: BackgroundSoundSelection): String = when (selection) {
            is Synth -> SYNTH_PREFIX + selection.sound.name
            is CustomFile -> CUSTOM_PREFIX + selection.uri
        }

        /**
         * Never throws: an unknown enum name such as "synth:abc", or a string with neither prefix,
         * falls back to Synth(WHITE).
         */
        fun parse(raw: String): BackgroundSoundSelection {
            return when {
                raw.startsWith(SYNTH_PREFIX) -> {
                    val sound = runCatching {
                        SynthesizedSound.valueOf(raw.removePrefix(SYNTH_PREFIX))
                    }.getOrDefault(SynthesizedSound.WHITE)
                    Synth(sound)
                }
                raw.startsWith(CUSTOM_PREFIX) -> {
                    // The rest of the string is kept as the URI without any check.
                    CustomFile(raw.removePrefix(CUSTOM_PREFIX))
                }
                else -> Synth(SynthesizedSound.WHITE)
            }
        }

        /** 背景音の表示名。カスタム音源はリストにある名前、無ければ空文字。 */
        fun displayLabel(
            backgroundSoundSelection: String,
            customBackgroundSounds: List<CustomBackgroundSound>,
        ): String {
            // A custom file takes the name of the first list entry with an identical URI string,
            // or an empty string when no entry matches.
            return when (
                val selection =
                    parse(
                        backgroundSoundSelection,
                    )
            ) {
                is Synth ->
                    selection
                        .sound
                        .label

                is CustomFile ->
                    customBackgroundSounds
                        .find {
                            it.uri ==
                                selection.uri
                        }
                        ?.name
                        ?: ""
            }
        }
    }
}
