/*
 * Exposes the excluded folders as a flow: each collect call collects upstream preferences and
 * passes every snapshot through ExcludedFoldersCollector.
 */
package com.bralevel.crossfadeplayer.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ExcludedFoldersFlow(
    private val upstream: Flow<Preferences>,
) : Flow<Set<String>> {
    override suspend fun collect(collector: FlowCollector<Set<String>>) {
        upstream.collect(ExcludedFoldersCollector(collector))
    }
}
