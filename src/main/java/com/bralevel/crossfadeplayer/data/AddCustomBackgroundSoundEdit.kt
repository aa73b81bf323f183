/*
 * Appends a custom background sound by decoding the stored list, adding the sound at the end, and
 * re-encoding, without checking duplicates.
 */
package com.bralevel.crossfadeplayer.data

import androidx.datastore.preferences.core.MutablePreferences

suspend fun addCustomBackgroundSound(prefs: MutablePreferences, sound: CustomBackgroundSound) {
    val current = decodeCustomSounds(prefs[KEY_CUSTOM_BACKGROUND_SOUNDS] ?: "")
    prefs[KEY_CUSTOM_BACKGROUND_SOUNDS] = encodeCustomSounds(current + sound)
}
