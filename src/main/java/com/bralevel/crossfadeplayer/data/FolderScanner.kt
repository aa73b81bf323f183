package com.bralevel.crossfadeplayer.data

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private val AUDIO_EXTENSIONS = setOf("mp3", "flac", "m4a", "ogg", "wav", "aac", "opus")

/**
 * Leading bare numeric sort prefixes like "01-" or "01 " that are part of
 * a filename's ordering convention, not its actual title.
 */
private val LEADING_SORT_NUMBER = Regex("""^\d+[-_.\s]+""")

/**
 * Walks a music folder (and arbitrary nested subfolders, at any depth) and
 * indexes every supported audio file into Room.
 *
 * Design:
 *
 * - **Subfolder-agnostic**: the music folder is walked recursively with
 *   no depth limit. A category is derived from the full directory path
 *   relative to the music folder root (e.g. "JPOP/90s/Artists A-F"), so
 *   any arbitrary folder layout works - no fixed structure is assumed.
 *
 * - **Incremental**: keyed by content URI. For each file, only re-read
 *   metadata via [MediaMetadataRetriever] if it is *new* or if its
 *   last-modified timestamp has changed since the last scan. Everything
 *   else keeps its existing row. Rewritten rows keep the user state
 *   (favorite, addedAt, play stats) of the previous row.
 *
 * - **Batch upsert**: all new/changed rows are written in a single
 *   [SongDao.upsertAll] call at the end.
 *
 * - **Stale cleanup**: URIs that existed in the DB before this rescan but
 *   are no longer present on disk get removed in one delete call.
 *
 * [FolderScanner.scanFolder] is a suspend function that runs its work on
 * Dispatchers.IO, so a caller on the main thread is still safe.
 */
class FolderScanner(private val context: Context) {

    /**
     * Scans [rootFolderUri]'s music folder alongside all of its nested
     * subfolders (any depth) and upserts every audio file found.
     *
     * Unchanged files cost only a [DocumentFile] `lastModified()`
     * comparison, no metadata read.
     *
     * @param excludedCategoryPaths Set of relative category paths
     *   (e.g. "Hits/90s") whose entire subtree, including nested
     *   subfolders at any depth, should be skipped and its songs pruned
     *   from the DB. Categories not in this set (and not themselves
     *   nested under an excluded one) are scanned normally.
     */
    suspend fun scanFolder(
        rootFolderUri: Uri,
        songDao: SongDao,
        excludedCategoryPaths: Set<String> = emptySet(),
    ) = withContext(Dispatchers.IO) {
        // A null tree returns before any DB access, so nothing is upserted or pruned for an
        // unreadable root.
        val root = DocumentFile.fromTreeUri(context, rootFolderUri) ?: return@withContext
        val rootUriString = rootFolderUri.toString()

        // What we already know about this folder, loaded once up front.
        val known = songDao.getKnownStateByFolder(rootUriString).associateBy { it.uri }
        // Every audio file found goes in here, changed or not. Anything left out is treated as
        // deleted by the stale cleanup below.
        val seenUris = mutableSetOf<String>()
        val toUpsert = mutableListOf<Song>()

        // Nested helper keeps [excludedCategoryPaths] and the collected
        // state in scope. Recurses once per subdirectory.
        fun walk(dir: DocumentFile, categoryPath: String) {
            for (child in dir.listFiles()) {
                when {
                    child.isDirectory -> {
                        // An unnamed directory is never walked, so songs already stored under it
                        // end up stale and are removed.
                        val childName = child.name ?: continue
                        // Top-level files get category "". Nesting "JPOP" then "90s" gives
                        // "JPOP/90s".
                        val childPath = if (categoryPath.isEmpty()) childName else "$categoryPath/$childName"
                        // Exclusion is an exact, case-sensitive match on the full relative path.
                        // Skipped subtrees add nothing to seenUris, which is how their songs get
                        // pruned.
                        if (childPath !in excludedCategoryPaths) {
                            walk(child, childPath)
                        }
                    }
                    child.isFile && isAudioFile(child.name) -> {
                        val uriString = child.uri.toString()
                        seenUris.add(uriString)

                        val existing = known[uriString]
                        val currentLastModified = child.lastModified()

                        // Re-read metadata only for new files or files whose
                        // timestamp actually changed.
                        if (existing == null || existing.lastModified != currentLastModified) {
                            // With no display name, the URI string serves as file name and as
                            // input for the fallback title.
                            val fileName = child.name ?: uriString
                            val meta = readMetadata(child.uri)
                            // An unchanged file adds no row, so its stored row and user state stay
                            // as they are.
                            toUpsert += Song(
                                uri = uriString,
                                rootFolderUri = rootUriString,
                                categoryPath = categoryPath,
                                displayName = fileName,
                                title = meta.title?.takeIf { it.isNotBlank() } ?: fallbackTitle(fileName),
                                artist = meta.artist,
                                album = meta.album,
                                genre = meta.genre,
                                durationMs = meta.durationMs,
                                lastModified = currentLastModified,
                                // Preserve user-owned state on update.
                                isFavorite = existing?.isFavorite ?: false,
                                addedAt = existing?.addedAt ?: System.currentTimeMillis(),
                                playCount = existing?.playCount ?: 0,
                                lastPlayedAt = existing?.lastPlayedAt,
                            )
                        }
                    }
                }
            }
        }

        walk(root, categoryPath = "")

        // Upserted URIs are all in seenUris and so never in the stale set. The write and the
        // delete cannot touch the same row.
        if (toUpsert.isNotEmpty()) {
            songDao.upsertAll(toUpsert)
        }

        // Anything previously known but not seen this pass is gone now.
        // Both new and unchanged files are recorded in [seenUris], so this
        // difference only removes URIs that were not found in the walk.
        val stale = known.keys - seenUris
        if (stale.isNotEmpty()) {
            songDao.deleteByUris(stale.toList())
        }
    }

    /**
     * Builds a reasonable title when the file has no embedded tag.
     * "01 - Midnight City.mp3" -> "Midnight City". Leading sort numbers
     * are stripped because they are not part of the song's actual name.
     */
    private fun fallbackTitle(fileName: String): String =
        fileName.substringBeforeLast('.').replace(LEADING_SORT_NUMBER, "")

    // A null name, a name with no dot, or an unlisted extension gives false. Matching ignores
    // case, so "A.MP3" counts.
    private fun isAudioFile(name: String?): Boolean =
        name?.substringAfterLast('.', "")?.lowercase() in AUDIO_EXTENSIONS

    private data class Metadata(
        val title: String?,
        val artist: String?,
        val album: String?,
        val genre: String?,
        val durationMs: Long,
    )

    /**
     * Reads embedded tags from the audio file.
     */
    private fun readMetadata(uri: Uri): Metadata {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(context, uri)
            // A missing or non-numeric duration becomes 0 rather than failing the whole read.
            Metadata(
                title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE),
                artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST),
                album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM),
                genre = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE),
                durationMs = retriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                    ?.toLongOrNull() ?: 0L,
            )
        } catch (e: Exception) {
            // Fail soft: a song with no metadata is better than a crash.
            Metadata(null, null, null, null, 0L)
        } finally {
            // Runs on both the success and the fallback path, so the retriever is always released.
            retriever.release()
        }
    }
}
