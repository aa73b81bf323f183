package com.bralevel.crossfadeplayer

import androidx.compose.runtime.MutableState

suspend fun MainActivity.handleSleepTimer(sleepTimerEndAtDelegate: MutableState<Long?>) {
    val binder = binder
    if (binder == null) return
    // Suspends until cancelled, since a StateFlow never completes. Nothing is collected when there
    // is no binder.
    binder.sleepTimerEndAt().collect(SleepTimerCollector(sleepTimerEndAtDelegate))
}
