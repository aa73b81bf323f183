/*
 * Exposes the stored seek-assist flag as a Boolean flow; every collect call starts its own
 * upstream collection and sends each snapshot through SeekAssistEnabledCollector.
 */
package com.bralevel.crossfadeplayer.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SeekAssistEnabledFlow(
    private val upstream: Flow<Preferences>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(SeekAssistEnabledCollector(collector))
    }
}
