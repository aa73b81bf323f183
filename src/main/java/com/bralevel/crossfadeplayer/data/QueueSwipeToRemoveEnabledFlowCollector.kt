/*
 * Emits the queue swipe-to-remove flag for each preferences snapshot, treating a missing entry as
 * true, so the feature starts enabled.
 */
package com.bralevel.crossfadeplayer.data

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

class QueueSwipeToRemoveEnabledFlowCollector(private val collector: FlowCollector<Boolean>) :
    FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[KEY_QUEUE_SWIPE_TO_REMOVE_ENABLED] ?: true)
    }
}
