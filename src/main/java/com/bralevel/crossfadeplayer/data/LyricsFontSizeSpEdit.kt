/*
 * Called as a function, it stores the given Int font size unchanged; no range check happens here.
 */
package com.bralevel.crossfadeplayer.data

import androidx.datastore.preferences.core.MutablePreferences

private class LyricsFontSizeSpEdit(private val sizeSp: Int) {
    suspend operator fun invoke(prefs: MutablePreferences) {
        prefs[KEY_LYRICS_FONT_SIZE_SP] = sizeSp
    }
}
