/*
 * Provides the song-end behavior as a typed flow; each collect subscribes to the upstream
 * preferences afresh and hands every snapshot to SongEndBehaviorCollector for parsing.
 */
package com.bralevel.crossfadeplayer.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SongEndBehaviorFlow(
    private val upstream: Flow<Preferences>
) : Flow<SongEndBehavior> {
    override suspend fun collect(collector: FlowCollector<SongEndBehavior>) {
        upstream.collect(
            SongEndBehaviorCollector(
                collector = collector
            )
        )
    }
}
