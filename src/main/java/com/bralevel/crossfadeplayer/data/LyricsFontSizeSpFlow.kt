/*
 * Exposes stored preferences as a flow of the lyrics font size, decoding upstream snapshots
 * through a collector created per collect call.
 */
package com.bralevel.crossfadeplayer.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LyricsFontSizeSpFlow(private val upstream: Flow<Preferences>) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        upstream.collect(LyricsFontSizeSpFlowCollector(collector))
    }
}
