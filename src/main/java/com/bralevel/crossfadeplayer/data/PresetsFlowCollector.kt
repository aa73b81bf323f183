/*
 * Decodes the stored presets entry of each preferences snapshot and emits one list per snapshot.
 */
package com.bralevel.crossfadeplayer.data

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

class PresetsFlowCollector(
    private val collector: FlowCollector<List<HearingSensitivityPreset>>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // When the presets key is absent, orEmpty supplies a non-null value, so decodePresets
        // never receives null.
        collector.emit(decodePresets(value[KEY_PRESETS].orEmpty()))
    }
}
