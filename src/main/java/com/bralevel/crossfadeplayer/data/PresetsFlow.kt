/*
 * Maps preferences snapshots to lists of hearing sensitivity presets; each collection starts its
 * own upstream collection, wrapped by PresetsFlowCollector.
 */
package com.bralevel.crossfadeplayer.data

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PresetsFlow(private val upstream: Flow<Preferences>) : Flow<List<HearingSensitivityPreset>> {
    override suspend fun collect(collector: FlowCollector<List<HearingSensitivityPreset>>) {
        upstream.collect(PresetsFlowCollector(collector))
    }
}
