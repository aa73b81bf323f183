package com.bralevel.crossfadeplayer.data

/**
 * All three fields are written by encodeCustomSounds and must survive decoding.
 */
data class CustomBackgroundSound(val id: String, val name: String, val uri: String)
