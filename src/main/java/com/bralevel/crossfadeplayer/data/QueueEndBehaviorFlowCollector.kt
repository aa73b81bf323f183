/*
 * Parses the stored queue end behavior name from each preferences snapshot and emits the matching
 * enum value, using STOP when nothing is stored.
 */
package com.bralevel.crossfadeplayer.data

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

class QueueEndBehaviorFlowCollector(
    private val collector: FlowCollector<QueueEndBehavior>,
    private val store: SettingsStore,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val raw = value[KEY_QUEUE_END_BEHAVIOR]
        if (raw != null) {
            // Unknown stored names fall back to STOP
            val parsed = runCatching { QueueEndBehavior.valueOf(raw) }.getOrDefault(QueueEndBehavior.STOP)
            collector.emit(parsed)
        } else {
            collector.emit(QueueEndBehavior.STOP)
        }
    }
}
