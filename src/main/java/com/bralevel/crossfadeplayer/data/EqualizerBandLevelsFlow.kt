/*
 * Exposes the equalizer band levels as a flow: each collect call collects upstream preferences and
 * passes every snapshot through EqualizerBandLevelsCollector.
 */
package com.bralevel.crossfadeplayer.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class EqualizerBandLevelsFlow(
    private val upstream: Flow<Preferences>,
) : Flow<List<Int>> {
    override suspend fun collect(collector: FlowCollector<List<Int>>) {
        upstream.collect(EqualizerBandLevelsCollector(collector))
    }
}
