package com.bralevel.crossfadeplayer

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue

import com.bralevel.crossfadeplayer.playback.CrossfadeState

import kotlinx.coroutines.flow.FlowCollector

internal class PlaybackStateCollector     (
        private val playbackStateDelegate: MutableState<CrossfadeState>,
    ) : FlowCollector<CrossfadeState > {
        /**
         * Each emitted state overwrites the MutableState, so composables reading it recompose with
         * the latest value.
         */
        public override suspend fun emit(value: CrossfadeState) {

            var playbackState by playbackStateDelegate
            playbackState = value
        }
    }
