package com.bralevel.crossfadeplayer.ui.player

import android.graphics.Bitmap

// Cheap approximate blur for the player background.
// Downscales the artwork to a small bitmap then upscales back; the filtered
// resize acts as a blur.
fun blurForBackground(source: Bitmap): Bitmap {
    // Width and height are clamped to 1, so sources under 16 px never produce a zero-size bitmap.
    val w = (source.width / 16).coerceAtLeast(1)
    val h = (source.height / 16).coerceAtLeast(1)
    val small = Bitmap.createScaledBitmap(source, w, h, true)
    return Bitmap.createScaledBitmap(small, source.width, source.height, true)
}
