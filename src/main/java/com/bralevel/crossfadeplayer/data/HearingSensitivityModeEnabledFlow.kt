/*
 * Exposes the hearing-sensitivity-mode flag as a flow: each collect call collects upstream
 * preferences and passes every snapshot through HearingSensitivityModeEnabledCollector.
 */
package com.bralevel.crossfadeplayer.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class HearingSensitivityModeEnabledFlow(
    private val upstream: Flow<Preferences>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(HearingSensitivityModeEnabledCollector(collector))
    }
}
