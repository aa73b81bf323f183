/*
 * Converts each preferences snapshot into the remaining-time display flag, emitting false when the
 * key has never been written.
 */
package com.bralevel.crossfadeplayer.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class ShowRemainingTimeCollector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[KEY_SHOW_REMAINING_TIME] ?: false)
    }
}
