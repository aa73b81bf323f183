/*
 * Copies each emitted sleep-timer end time, null included, into Compose state so the UI recomposes
 * when it changes.
 */
package com.bralevel.crossfadeplayer

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

class SleepTimerCollector(
    private val sleepTimerEndAtDelegate: MutableState<Long?>,
) : FlowCollector<Long?> {
    override suspend fun emit(value: Long?) {
        sleepTimerEndAtDelegate.value = value
    }
}
