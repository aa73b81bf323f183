/*
 * Turns a bundled background sound into an android.resource uri built from the package name and
 * the sound's raw resource name.
 */
package com.bralevel.crossfadeplayer.data

import android.content.ContentResolver
import android.content.Context
import android.net.Uri

object BackgroundSoundEngine {
    /**
     * The sound's file in res/raw, as a Uri MediaPlayer.setDataSource(context, uri) can open.
     */
    fun uriFor(context: Context, sound: SynthesizedSound): Uri =
        Uri.parse("${ContentResolver.SCHEME_ANDROID_RESOURCE}://${context.packageName}/raw/${sound.rawResName}")
}
