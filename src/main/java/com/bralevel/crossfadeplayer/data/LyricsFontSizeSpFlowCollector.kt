/*
 * Maps each preferences snapshot to the lyrics font size, forwarding DEFAULT_LYRICS_FONT_SIZE_SP
 * whenever no value is stored.
 */
package com.bralevel.crossfadeplayer.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class LyricsFontSizeSpFlowCollector(private val collector: FlowCollector<Int>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[KEY_LYRICS_FONT_SIZE_SP] ?: DEFAULT_LYRICS_FONT_SIZE_SP)
    }
}
