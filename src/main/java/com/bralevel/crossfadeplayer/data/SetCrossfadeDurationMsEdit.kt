/*
 * Writes the crossfade duration in milliseconds unchanged; this function does no range check.
 */
package com.bralevel.crossfadeplayer.data

import androidx.datastore.preferences.core.MutablePreferences

internal fun setCrossfadeDurationMsEdit(prefs: MutablePreferences, ms: Long) {
    prefs[KEY_CROSSFADE_MS] = ms
}
