// Stand-in for the device's equalizer effect: Robolectric's ShadowEqualizer reports 5 bands with range [0, 0] and
// centre 0; this one gives a typical device's answers: 5 bands, -15..+15 dB, 60 Hz..14 kHz (millibel / milliHertz).
package com.bralevel.crossfadeplayer.stubs

import android.media.audiofx.Equalizer
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowEqualizer
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Optional

@Implements(Equalizer::class)
class FiveBandShadowEqualizer : ShadowEqualizer() {
    private val centers = intArrayOf(60_000, 230_000, 910_000, 3_600_000, 14_000_000)
    private fun buf(n: Int) = ByteBuffer.allocate(n).order(ByteOrder.nativeOrder())

    override fun getDefaultParameter(key: ByteBuffer): Optional<ByteBuffer> {
        val k = key.duplicate().order(ByteOrder.nativeOrder()).also { it.rewind() }
        val param = k.int
        val arg = if (k.remaining() >= 4) k.int else 0
        val v: ByteBuffer? = when (param) {
            Equalizer.PARAM_LEVEL_RANGE -> buf(4).putShort(-1500).putShort(1500)
            Equalizer.PARAM_CENTER_FREQ -> buf(4).putInt(centers[arg])
            Equalizer.PARAM_BAND_FREQ_RANGE -> buf(8).putInt(if (arg == 0) 0 else (centers[arg - 1] + centers[arg]) / 2)
                .putInt(if (arg == 4) 20_000_000 else (centers[arg] + centers[arg + 1]) / 2)
            Equalizer.PARAM_GET_BAND -> buf(2).putShort(centers.indices.minBy { kotlin.math.abs(centers[it] - arg) }.toShort())
            Equalizer.PARAM_BAND_LEVEL -> buf(2).putShort(0)
            else -> null
        }
        return if (v != null) Optional.of(v.also { it.rewind() }) else super.getDefaultParameter(key)
    }
}
