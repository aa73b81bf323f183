/*
 * Emits the player swipe gesture flag for each preferences snapshot, defaulting to true when the
 * key has never been written.
 */
package com.bralevel.crossfadeplayer.data

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

class SwipeGestureEnabledFlowCollector(private val collector: FlowCollector<Boolean>) :
    FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[KEY_PLAYER_SWIPE_GESTURE_ENABLED] ?: true)
    }
}
