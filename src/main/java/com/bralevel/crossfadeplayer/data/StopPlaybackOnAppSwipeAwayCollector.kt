/*
 * Reads the stop-on-swipe-away flag from each preferences snapshot and forwards it, treating an
 * absent key as true, so stopping is the default.
 */
package com.bralevel.crossfadeplayer.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class StopPlaybackOnAppSwipeAwayCollector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[KEY_STOP_PLAYBACK_ON_APP_SWIPE_AWAY] ?: true)
    }
}
