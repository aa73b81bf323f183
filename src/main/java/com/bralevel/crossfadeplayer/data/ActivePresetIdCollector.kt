/*
 * Forwards the active preset id from each preferences snapshot, emitting null when none is stored
 * rather than substituting a default.
 */
package com.bralevel.crossfadeplayer.data

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

class ActivePresetIdCollector(private val downstream: FlowCollector<String?>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[KEY_ACTIVE_PRESET_ID])
    }
}
