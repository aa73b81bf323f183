/*
 * Turns a flow of preferences snapshots into a flow of custom background sound lists: each collect
 * call starts a fresh upstream collection through CustomBackgroundSoundsCollector.
 */
package com.bralevel.crossfadeplayer.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CustomBackgroundSoundsFlow(
    private val upstream: Flow<Preferences>,
) : Flow<List<CustomBackgroundSound>> {
    override suspend fun collect(collector: FlowCollector<List<CustomBackgroundSound>>) {
        upstream.collect(CustomBackgroundSoundsCollector(collector))
    }
}
