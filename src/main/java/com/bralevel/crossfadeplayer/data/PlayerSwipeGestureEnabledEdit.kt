/*
 * Called as a function, it writes the fixed player swipe-gesture boolean into the given
 * preferences, replacing earlier values.
 */
package com.bralevel.crossfadeplayer.data

import androidx.datastore.preferences.core.MutablePreferences

private class PlayerSwipeGestureEnabledEdit(
    private val enabled: Boolean
) {
    suspend operator fun invoke(prefs: MutablePreferences) {
        prefs[KEY_PLAYER_SWIPE_GESTURE_ENABLED] = enabled
    }
}
