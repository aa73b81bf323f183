/*
 * Turns each preferences snapshot into the crossfade duration in milliseconds, substituting
 * DEFAULT_CROSSFADE_MS when nothing has been stored yet.
 */
package com.bralevel.crossfadeplayer.data

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

class CrossfadeDurationMsCollector(private val downstream: FlowCollector<Long>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[KEY_CROSSFADE_MS] ?: DEFAULT_CROSSFADE_MS)
    }
}
