/*
 * Exposes the stored accent color as a flow; each collection subscribes to the store's data anew
 * and wraps the caller's collector in AccentColorCollector for the conversion.
 */
package com.bralevel.crossfadeplayer.data

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

val SettingsDataStore.accentColor: Flow<Long>
    get() = AccentColorFlow(data)

// Maps each stored preferences snapshot to the accent color.
class AccentColorFlow(private val upstream: Flow<Preferences>) : Flow<Long> {
    override suspend fun collect(collector: FlowCollector<Long>) {
        upstream.collect(AccentColorCollector(collector))
    }
}
