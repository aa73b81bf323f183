package com.bralevel.crossfadeplayer.data

/**
 * All three fields are written by encodeCustomSounds and must survive decoding.
 */
data class CustomBackgroundSound(val id: String, val name: String, val uri: String)

fun encodeCustomSounds(sounds: List<CustomBackgroundSound>): String {
    return sounds.joinToString(RECORD_SEP) { "${it.id}$FIELD_SEP${it.name}$FIELD_SEP${it.uri}" }
}

fun decodeCustomSounds(raw: String): List<CustomBackgroundSound> {
    // An empty list encodes to an empty string, which decodes back to empty.
    if (raw.isBlank()) return emptyList()
    return raw.split(RECORD_SEP).mapNotNull { record ->
        val parts = record.split(FIELD_SEP)
        // Records without exactly three parts are dropped, e.g. a name containing FIELD_SEP.
        if (parts.size == 3) CustomBackgroundSound(parts[0], parts[1], parts[2]) else null
    }
}

// Control characters separate the fields of one sound and the records of several sounds.
private const val FIELD_SEP = "\u0001"
private const val RECORD_SEP = "\u0002"
