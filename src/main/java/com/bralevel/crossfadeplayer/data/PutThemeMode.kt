/*
 * Stores the theme mode as its enum constant name in preferences.
 */
package com.bralevel.crossfadeplayer.data

import androidx.datastore.preferences.core.MutablePreferences

internal fun putThemeMode(prefs: MutablePreferences, mode: ThemeMode) {
    prefs[KEY_THEME_MODE] = mode.name
}
