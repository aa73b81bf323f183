package com.bralevel.crossfadeplayer.data

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Values are milliseconds; each access returns a new wrapper over the data stream.
 */
val SettingsDataStore.crossfadeDurationMs: Flow<Long>
    get() = CrossfadeDurationMsFlow(
        data
    )

// Maps each stored preferences snapshot to the crossfade duration in milliseconds.
class CrossfadeDurationMsFlow(private val upstream: Flow<Preferences>) : Flow<Long> {
    override suspend fun collect(collector: FlowCollector<Long>) {
        // Repeats the same duration whenever any other setting changes.
        upstream.collect(CrossfadeDurationMsCollector(collector))
    }
}
