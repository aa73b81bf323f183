// Stand-in for the device's audio output: an AudioTrack that "plays" at the rate of Robolectric's clock. The head
// advances with SystemClock.uptimeMillis() while playing, never past what was written; writes accept no more than the
// free buffer space (like a real non-blocking write); getTimestamp() reports "unavailable". With androidx.media3
// instrumented (robolectric.properties) the app's ExoPlayers play WAV files through it in real time of that clock.
package com.bralevel.crossfadeplayer.stubs

import android.media.AudioTrack
import android.os.SystemClock
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowAudioTrack
import java.nio.ByteBuffer

@Implements(AudioTrack::class)
class ClockedShadowAudioTrack : ShadowAudioTrack() {
    @RealObject lateinit var track: AudioTrack
    private var writtenFrames = 0L
    private var playedBase = 0L
    private var playingSinceMs = -1L

    private fun frameBytes() = track.channelCount * when (track.audioFormat) {
        android.media.AudioFormat.ENCODING_PCM_8BIT -> 1
        android.media.AudioFormat.ENCODING_PCM_FLOAT, android.media.AudioFormat.ENCODING_PCM_32BIT -> 4
        android.media.AudioFormat.ENCODING_PCM_24BIT_PACKED -> 3
        else -> 2
    }
    private fun played(): Long {
        val p = if (playingSinceMs < 0) playedBase
        else playedBase + (SystemClock.uptimeMillis() - playingSinceMs) * track.sampleRate / 1000
        return minOf(p, writtenFrames)
    }
    private fun room(size: Int): Int {
        val capFrames = track.bufferSizeInFrames.toLong().coerceAtLeast(1)
        val free = (capFrames - (writtenFrames - played())).coerceAtLeast(0) * frameBytes()
        return minOf(size.toLong(), free).toInt()
    }
    private fun account(n: Int): Int { if (n > 0) writtenFrames += n / frameBytes(); return n }

    @Implementation override fun native_write_byte(a: ByteArray, off: Int, size: Int, fmt: Int, blocking: Boolean) =
        account(super.native_write_byte(a, off, room(size), fmt, blocking))
    @Implementation override fun native_write_native_bytes(b: ByteBuffer, off: Int, size: Int, fmt: Int, blocking: Boolean) =
        account(super.native_write_native_bytes(b, off, room(size), fmt, blocking))

    @Implementation override fun getPlaybackHeadPosition(): Int = played().toInt()
    @Implementation override fun play() { super.play(); if (playingSinceMs < 0) playingSinceMs = SystemClock.uptimeMillis() }
    @Implementation protected fun pause() { playedBase = played(); playingSinceMs = -1; org.robolectric.util.reflector.Reflector.reflector(TrackReflector::class.java, track).pause() }
    @Implementation override fun flush() { super.flush(); playedBase = 0; writtenFrames = 0; if (playingSinceMs >= 0) playingSinceMs = SystemClock.uptimeMillis() }
    @Implementation protected fun native_get_timestamp(longArray: LongArray): Int = -3 // ERROR_INVALID_OPERATION: no timestamp

    /** Last gain set on the track (AudioTrack.setVolume ends in native_setVolume). */
    @Volatile var volume = 1f; private set
    @Implementation protected fun native_setVolume(left: Float, right: Float) { volume = left }

    @Implementation override fun native_setup(a: Any?, b: Any?, c: IntArray?, d: Int, e: Int, f: Int, g: Int, h: Int, i: IntArray?, j: android.os.Parcel, k: Long, l: Boolean, m: Int, n: Any?, o: String): Int {
        // SDK 34/35 signature
        val r = super.native_setup(a, b, c, d, e, f, g, h, i, j, k, l, m, n, o)
        tracks += this
        return r
    }

    companion object {
        /** Every track created since DeviceHost.install (which clears it). */
        @JvmField val tracks = java.util.concurrent.CopyOnWriteArrayList<ClockedShadowAudioTrack>()
    }

    @org.robolectric.util.reflector.ForType(AudioTrack::class)
    interface TrackReflector { @org.robolectric.util.reflector.Direct fun pause() }
}
