/*
 * Sends the transition mode, the parsed background sound and its volume to the bound service. It
 * returns without doing anything when there is no crossfade controller or no binder.
 */
package com.bralevel.crossfadeplayer

import androidx.compose.runtime.State

import com.bralevel.crossfadeplayer.data.TransitionMode
import com.bralevel.crossfadeplayer.playback.BackgroundSoundSelection
import com.bralevel.crossfadeplayer.playback.CrossfadeController

suspend fun MainActivity.applyHearingSettings(mode: TransitionMode, backgroundSelection: String, backgroundVolume: Float, latestControllerDelegate: State<CrossfadeController?>) {
    val controller = latestControllerDelegate.value
    if (controller == null) return
    // Copied to a local so that the null check smart-casts it.
    val binder = binder
    if (binder != null) {
        binder.updateTransitionSettings(mode, BackgroundSoundSelection.parse(backgroundSelection), backgroundVolume)
    }
}
