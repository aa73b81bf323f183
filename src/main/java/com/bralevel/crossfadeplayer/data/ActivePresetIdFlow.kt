package com.bralevel.crossfadeplayer.data

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits null whenever no preset is active, so collectors must handle that case.
 */
val SettingsDataStore.activePresetId: Flow<String?>
    get() = ActivePresetIdFlow(
        data
    )

// Maps each stored preferences snapshot to the active preset id, if any.
class ActivePresetIdFlow(private val upstream: Flow<Preferences>) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        // One emission per snapshot, repeated when unrelated settings change.
        upstream.collect(ActivePresetIdCollector(collector))
    }
}
