/*
 * Stores whether remaining time is shown, as a boolean, in mutable DataStore preferences.
 */
package com.bralevel.crossfadeplayer.data

import androidx.datastore.preferences.core.MutablePreferences

internal fun putShowRemainingTime(prefs: MutablePreferences, enabled: Boolean) {
    prefs[KEY_SHOW_REMAINING_TIME] = enabled
}
