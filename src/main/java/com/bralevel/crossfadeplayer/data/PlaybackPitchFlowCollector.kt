/*
 * Maps each preferences snapshot to the playback pitch, forwarding 1f when absent; stored values
 * pass through unchanged.
 */
package com.bralevel.crossfadeplayer.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class PlaybackPitchFlowCollector(private val collector: FlowCollector<Float>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[KEY_PLAYBACK_PITCH] ?: 1f)
    }
}
