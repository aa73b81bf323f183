/*
 * Adapts a Compose mutable state into a flow collector for crossfade state flows.
 */
package com.bralevel.crossfadeplayer

import androidx.compose.runtime.MutableState

import com.bralevel.crossfadeplayer.playback.CrossfadeState

import kotlinx.coroutines.flow.FlowCollector

internal class PlaybackStateCollector(
        private val playbackStateDelegate: MutableState<CrossfadeState>,
    ) : FlowCollector<CrossfadeState> {
        override suspend fun emit(value: CrossfadeState) {
            // Each emitted value replaces the whole state, so Compose readers recompose.
            playbackStateDelegate.value = value
        }
    }
