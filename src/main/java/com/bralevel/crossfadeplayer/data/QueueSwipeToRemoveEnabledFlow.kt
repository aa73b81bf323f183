/*
 * Turns preferences snapshots into the queue swipe-to-remove flag, handing each collection of
 * upstream to QueueSwipeToRemoveEnabledFlowCollector.
 */
package com.bralevel.crossfadeplayer.data

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class QueueSwipeToRemoveEnabledFlow(private val upstream: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(QueueSwipeToRemoveEnabledFlowCollector(collector))
    }
}
