/*
 * Stores the tab order as one comma-joined string in preferences.
 */
package com.bralevel.crossfadeplayer.data

import androidx.datastore.preferences.core.MutablePreferences

internal fun putTabOrder(prefs: MutablePreferences, order: List<String>) {
    // Example: listOf("a", "b") is saved as "a,b".
    prefs[KEY_TAB_ORDER] = order.joinToString(",")
}
