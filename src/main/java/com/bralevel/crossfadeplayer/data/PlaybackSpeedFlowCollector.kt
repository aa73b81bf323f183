/*
 * Reads the playback speed from each preferences snapshot and forwards it downstream, emitting 1f
 * whenever no speed has been stored.
 */
package com.bralevel.crossfadeplayer.data

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

class PlaybackSpeedFlowCollector(private val collector: FlowCollector<Float>) :
    FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[KEY_PLAYBACK_SPEED] ?: 1f)
    }
}
