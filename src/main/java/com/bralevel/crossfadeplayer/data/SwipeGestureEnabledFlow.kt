/*
 * Turns preferences snapshots into the player swipe gesture flag; collecting this flow collects
 * upstream through SwipeGestureEnabledFlowCollector.
 */
package com.bralevel.crossfadeplayer.data

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SwipeGestureEnabledFlow(private val upstream: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(SwipeGestureEnabledFlowCollector(collector))
    }
}
