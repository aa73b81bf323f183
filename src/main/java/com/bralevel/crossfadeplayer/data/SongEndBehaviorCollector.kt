/*
 * Decodes the stored song-end behavior name from each preferences snapshot into a SongEndBehavior
 * value and forwards it downstream.
 */
package com.bralevel.crossfadeplayer.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class SongEndBehaviorCollector(
    private val collector: FlowCollector<SongEndBehavior>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val raw = value[KEY_SONG_END_BEHAVIOR]
        // Missing or unknown stored names fall back to PLAY_NEXT
        val parsed = raw?.let { runCatching { SongEndBehavior.valueOf(it) }.getOrNull() } ?: SongEndBehavior.PLAY_NEXT
        collector.emit(parsed)
    }
}
