/*
 * Turns each emitted preferences snapshot into the seek-assist flag, forwarding true when the key
 * is absent, once per snapshot and without dropping repeated values.
 */
package com.bralevel.crossfadeplayer.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class SeekAssistEnabledCollector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[KEY_SEEK_ASSIST_ENABLED] ?: true)
    }
}
