/*
 * Exposes stored preferences as a flow of hidden tab sets, re-collecting upstream through a fresh
 * decoding collector on every collect call.
 */
package com.bralevel.crossfadeplayer.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class HiddenTabsFlow(private val upstream: Flow<Preferences>) : Flow<Set<String>> {
    override suspend fun collect(collector: FlowCollector<Set<String>>) {
        upstream.collect(HiddenTabsFlowCollector(collector))
    }
}
