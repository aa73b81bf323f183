/*
 * Mirrors the crossfade controller's state flow into a Compose state, suspending while it
 * collects.
 */
package com.bralevel.crossfadeplayer

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue

import com.bralevel.crossfadeplayer.playback.CrossfadeController
import com.bralevel.crossfadeplayer.playback.CrossfadeState

internal suspend fun collectControllerState(
    controllerState: MutableState<CrossfadeController?>,
    playbackStateDelegate: MutableState<CrossfadeState>,

    ) {
    val controller by controllerState
    // The holder is read once here: when it is null the function returns at once, and a controller
    // set later is not picked up by this call.
    controller?.state?.collect(PlaybackStateCollector(playbackStateDelegate))
}
