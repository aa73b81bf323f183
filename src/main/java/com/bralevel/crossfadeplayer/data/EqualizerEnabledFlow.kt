/*
 * Exposes the equalizer-enabled flag as a flow: each collect call collects upstream preferences
 * and passes every snapshot through EqualizerEnabledCollector.
 */
package com.bralevel.crossfadeplayer.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class EqualizerEnabledFlow(
    private val upstream: Flow<Preferences>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(EqualizerEnabledCollector(collector))
    }
}
