/*
 * Exposes stored preferences as a flow of playback pitch, decoding every upstream snapshot through
 * a collector created per collect call.
 */
package com.bralevel.crossfadeplayer.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PlaybackPitchFlow(private val upstream: Flow<Preferences>) : Flow<Float> {
    override suspend fun collect(collector: FlowCollector<Float>) {
        upstream.collect(PlaybackPitchFlowCollector(collector))
    }
}
