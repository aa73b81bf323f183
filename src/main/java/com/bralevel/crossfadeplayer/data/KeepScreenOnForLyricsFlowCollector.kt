/*
 * Maps each preferences snapshot to the keep-screen-on flag, forwarding true when no value is
 * stored under the key.
 */
package com.bralevel.crossfadeplayer.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class KeepScreenOnForLyricsFlowCollector(private val collector: FlowCollector<Boolean>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[KEY_KEEP_SCREEN_ON_FOR_LYRICS] ?: true)
    }
}
