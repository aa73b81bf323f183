/*
 * Exposes the queue end behavior setting as a flow: each collection collects upstream preferences
 * through a QueueEndBehaviorFlowCollector, which is also handed the store.
 */
package com.bralevel.crossfadeplayer.data

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class QueueEndBehaviorFlow(
    private val upstream: Flow<Preferences>,
    private val store: SettingsStore,
) : Flow<QueueEndBehavior> {
    override suspend fun collect(collector: FlowCollector<QueueEndBehavior>) {
        upstream.collect(QueueEndBehaviorFlowCollector(collector, store))
    }
}
