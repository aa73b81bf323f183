/*
 * Presents the stored seek interval as a Long flow; each collect call collects upstream anew and
 * converts every snapshot through SeekIntervalMsCollector.
 */
package com.bralevel.crossfadeplayer.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SeekIntervalMsFlow(
    private val upstream: Flow<Preferences>
) : Flow<Long> {
    override suspend fun collect(collector: FlowCollector<Long>) {
        upstream.collect(SeekIntervalMsCollector(collector))
    }
}
