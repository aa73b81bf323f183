/*
 * Emits the equalizer-enabled flag for every preferences snapshot it receives, and false when the
 * key has never been stored.
 */
package com.bralevel.crossfadeplayer.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class EqualizerEnabledCollector(
    private val downstream: FlowCollector<Boolean>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[KEY_EQUALIZER_ENABLED] ?: false)
    }
}
