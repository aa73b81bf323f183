/*
 * Records a play for the song that is current when this is called, once the delay ends. With no
 * current song it returns at once.
 */
package com.bralevel.crossfadeplayer

import androidx.compose.runtime.MutableState

import com.bralevel.crossfadeplayer.playback.CrossfadeState

import kotlinx.coroutines.delay

suspend fun MainActivity.trackChanged(playbackStateDelegate: MutableState<CrossfadeState>) {
    val songNow = playbackStateDelegate.value.current
    if (songNow == null) return
    // The play is recorded only after 15 seconds.
    delay(15_000L)
    // Cancelling during the delay skips this record.
    viewModel.recordSongPlayed(songNow.uri)
}
