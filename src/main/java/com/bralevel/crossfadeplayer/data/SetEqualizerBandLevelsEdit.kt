/*
 * Stores the band levels as one comma-joined string, so [-300, 0, 150] is saved as "-300,0,150".
 */
package com.bralevel.crossfadeplayer.data

import androidx.datastore.preferences.core.MutablePreferences

internal fun setEqualizerBandLevelsEdit(prefs: MutablePreferences, levels: List<Int>) {
    prefs[KEY_EQUALIZER_BAND_LEVELS] = levels.joinToString(",")
}
