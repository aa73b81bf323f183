/*
 * Wraps the preferences flow as a Boolean flow of the remaining-time flag; nothing is cached, so
 * every collector triggers a separate upstream collection.
 */
package com.bralevel.crossfadeplayer.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ShowRemainingTimeFlow(
    private val upstream: Flow<Preferences>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(ShowRemainingTimeCollector(collector))
    }
}
