package com.bralevel.crossfadeplayer

import androidx.compose.runtime.MutableState

suspend fun MainActivity.handleSleepTimer(sleepTimerEndAtDelegate: MutableState<Long?>) {
    val binder = binder
    if (binder == null) return
    // Suspends until the flow completes. Nothing is collected when there is no binder or no flow.
    binder.sleepTimerEndAt()?.collect(SleepTimerCollector(sleepTimerEndAtDelegate))
}
