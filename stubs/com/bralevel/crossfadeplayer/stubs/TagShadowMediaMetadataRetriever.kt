// Stand-in for the device's media framework reading tags: before MediaMetadataRetriever opens a document of the
// storage stand-in, that file's real title/artist/album/genre tags and its duration (from the audio header) are read
// with jaudiotagger and registered with Robolectric's ShadowMediaMetadataRetriever for that exact uri.
package com.bralevel.crossfadeplayer.stubs

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import org.jaudiotagger.audio.AudioFileIO
import org.jaudiotagger.tag.FieldKey
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import java.util.logging.Level
import java.util.logging.Logger
import kotlin.math.roundToLong

@Implements(MediaMetadataRetriever::class)
class TagShadowMediaMetadataRetriever : ShadowMediaMetadataRetriever() {
    @Implementation
    override fun setDataSource(context: Context, uri: Uri) {
        val file = LocalDirDocumentsProvider.fileOf(uri)
        val audio = file?.takeIf { it.isFile }?.let { runCatching { AudioFileIO.read(it) }.getOrNull() }
        if (audio != null) {
            val source = DataSource.toDataSource(context, uri)
            // jaudiotagger keeps the NUL that ends a RIFF INFO value; Android's retriever drops it
            for ((key, field) in FIELDS) audio.tag?.getFirst(field)?.trimEnd('\u0000')?.takeIf { it.isNotEmpty() }?.let { addMetadata(source, key, it) }
            addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, (audio.audioHeader.preciseTrackLength * 1000).roundToLong().toString())
        }
        super.setDataSource(context, uri)
    }

    companion object {
        private val FIELDS = listOf(MediaMetadataRetriever.METADATA_KEY_TITLE to FieldKey.TITLE, MediaMetadataRetriever.METADATA_KEY_ARTIST to FieldKey.ARTIST,
            MediaMetadataRetriever.METADATA_KEY_ALBUM to FieldKey.ALBUM, MediaMetadataRetriever.METADATA_KEY_GENRE to FieldKey.GENRE)
        private val quiet: Logger = Logger.getLogger("org.jaudiotagger").apply { level = Level.OFF }
    }
}
