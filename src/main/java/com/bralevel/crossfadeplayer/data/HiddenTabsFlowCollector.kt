/*
 * Decodes each preferences snapshot's comma-joined tab string into a set and forwards exactly one
 * set per upstream emission.
 */
package com.bralevel.crossfadeplayer.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class HiddenTabsFlowCollector(private val collector: FlowCollector<Set<String>>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val joined = value[KEY_HIDDEN_TABS]
        // Example: "a,,b,a" yields {a, b}, since blank pieces are dropped and duplicates merge; a
        // missing key yields an empty set.
        val tabs = joined?.split(",")?.filter { it.isNotBlank() }?.toSet() ?: emptySet()
        collector.emit(tabs)
    }
}
