/*
 * Exposes the stop-on-swipe-away setting as a Boolean flow; every collect call opens a new
 * upstream collection, with each snapshot decoded by StopPlaybackOnAppSwipeAwayCollector.
 */
package com.bralevel.crossfadeplayer.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class StopPlaybackOnAppSwipeAwayFlow(
    private val upstream: Flow<Preferences>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(StopPlaybackOnAppSwipeAwayCollector(collector))
    }
}
