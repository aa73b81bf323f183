package com.bralevel.crossfadeplayer.data

/**
 * User-savable preset for hearing-sensitivity audio cues.
 *
 * Each preset captures: the transition mode it was designed for, which
 * background sound is selected and at what volume, and the overall
 * transition duration. A list of presets is stored as a single string
 * via [encodePresets] and read back with [decodePresets].
 */
data class HearingSensitivityPreset(
    val id: String,
    val name: String,
    val mode: TransitionMode,
    val backgroundSoundSelection: String,
    val backgroundVolume: Float,
    val transitionDurationMs: Long,
)

/**
 * Fields must never contain either separator. Otherwise the split yields the wrong field count and
 * the record is dropped on decode.
 */
private const val FIELD_SEP = "\u0001"
private const val RECORD_SEP = "\u0002"

fun encodePresets(presets: List<HearingSensitivityPreset>): String =
    presets.joinToString(RECORD_SEP) { p ->
        listOf(p.id, p.name, p.mode.name, p.backgroundSoundSelection, p.backgroundVolume.toString(), p.transitionDurationMs.toString())
            .joinToString(FIELD_SEP)
    }

fun decodePresets(raw: String): List<HearingSensitivityPreset> {
    // Encoding an empty list gives "", which decodes back to an empty list here.
    if (raw.isBlank()) return emptyList()
    return raw.split(RECORD_SEP).mapNotNull { record ->
        val parts = record.split(FIELD_SEP)
        // Each bad record is skipped on its own and the remaining presets still load.
        if (parts.size != 6) return@mapNotNull null
        val mode = runCatching { TransitionMode.valueOf(parts[2]) }.getOrNull() ?: return@mapNotNull null
        val volume = parts[4].toFloatOrNull() ?: return@mapNotNull null
        val duration = parts[5].toLongOrNull() ?: return@mapNotNull null
        HearingSensitivityPreset(parts[0], parts[1], mode, parts[3], volume, duration)
    }
}
