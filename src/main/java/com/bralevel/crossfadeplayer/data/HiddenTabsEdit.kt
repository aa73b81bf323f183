/*
 * Called as a function, it writes the hidden tab set as one joined string, in the set's iteration
 * order.
 */
package com.bralevel.crossfadeplayer.data

import androidx.datastore.preferences.core.MutablePreferences

private class HiddenTabsEdit(
    private val hidden: Set<String>
) {
    suspend operator fun invoke(prefs: MutablePreferences) {
        // Stored as a single comma-separated string.
        prefs[KEY_HIDDEN_TABS] = hidden.joinToString(",")
    }
}
