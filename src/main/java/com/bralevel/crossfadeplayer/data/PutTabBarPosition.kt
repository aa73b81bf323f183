/*
 * Stores the tab bar position as its enum constant name string in preferences.
 */
package com.bralevel.crossfadeplayer.data

import androidx.datastore.preferences.core.MutablePreferences

internal fun putTabBarPosition(prefs: MutablePreferences, position: TabBarPosition) {
    prefs[KEY_TAB_BAR_POSITION] = position.name
}
