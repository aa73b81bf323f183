/*
 * Exposes stored preferences as a flow of the keep-screen-on-for-lyrics flag, decoding every
 * upstream snapshot through a collector created per collect call.
 */
package com.bralevel.crossfadeplayer.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class KeepScreenOnForLyricsFlow(private val upstream: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(KeepScreenOnForLyricsFlowCollector(collector))
    }
}
