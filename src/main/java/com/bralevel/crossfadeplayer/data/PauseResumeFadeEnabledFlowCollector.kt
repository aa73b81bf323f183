/*
 * Maps each preferences snapshot to the pause/resume fade flag, forwarding true when no value is
 * stored under the key.
 */
package com.bralevel.crossfadeplayer.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class PauseResumeFadeEnabledFlowCollector(private val collector: FlowCollector<Boolean>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[KEY_PAUSE_RESUME_FADE_ENABLED] ?: true)
    }
}
