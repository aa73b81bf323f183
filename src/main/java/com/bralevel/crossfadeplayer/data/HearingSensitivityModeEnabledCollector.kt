/*
 * Emits the hearing-sensitivity-mode flag for every preferences snapshot, and false when the key
 * is absent, so the mode starts off.
 */
package com.bralevel.crossfadeplayer.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class HearingSensitivityModeEnabledCollector(
    private val downstream: FlowCollector<Boolean>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[KEY_HEARING_MODE_ENABLED] ?: false)
    }
}
