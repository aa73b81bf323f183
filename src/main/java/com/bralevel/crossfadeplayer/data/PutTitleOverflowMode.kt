/*
 * Stores the title overflow mode as its enum constant name in preferences.
 */
package com.bralevel.crossfadeplayer.data

import androidx.datastore.preferences.core.MutablePreferences

internal fun putTitleOverflowMode(prefs: MutablePreferences, mode: TitleOverflowMode) {
    prefs[KEY_TITLE_OVERFLOW_MODE] = mode.name
}
