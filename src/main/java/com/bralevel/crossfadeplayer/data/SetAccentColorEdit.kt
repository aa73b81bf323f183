/*
 * Stores the accent color as a raw ARGB Long, overwriting any earlier value.
 */
package com.bralevel.crossfadeplayer.data

import androidx.datastore.preferences.core.MutablePreferences

internal fun setAccentColorEdit(prefs: MutablePreferences, argb: Long) {
    prefs[KEY_ACCENT_COLOR] = argb
}
