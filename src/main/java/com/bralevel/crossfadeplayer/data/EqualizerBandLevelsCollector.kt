/*
 * Emits one list of equalizer band levels for every preferences snapshot, parsed from a
 * comma-separated string stored under KEY_EQUALIZER_BAND_LEVELS.
 */
package com.bralevel.crossfadeplayer.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class EqualizerBandLevelsCollector(
    private val downstream: FlowCollector<List<Int>>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val csv = value[KEY_EQUALIZER_BAND_LEVELS]
        // Pieces that do not parse as integers are dropped, so "3,,x,-2" gives [3, -2]; a missing
        // key gives an empty list.
        downstream.emit(
            csv?.split(",")
                ?.mapNotNull { it.toIntOrNull() }
                ?: emptyList(),
        )
    }
}
