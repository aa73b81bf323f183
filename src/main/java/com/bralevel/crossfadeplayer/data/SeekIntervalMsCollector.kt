/*
 * Maps each preferences snapshot to the seek interval in milliseconds, substituting
 * DEFAULT_SEEK_INTERVAL_MS when nothing is stored and forwarding stored values as they are.
 */
package com.bralevel.crossfadeplayer.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class SeekIntervalMsCollector(
    private val collector: FlowCollector<Long>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[KEY_SEEK_INTERVAL_MS] ?: DEFAULT_SEEK_INTERVAL_MS)
    }
}
