package com.bralevel.crossfadeplayer.ui.library

import com.bralevel.crossfadeplayer.data.Song

/**
 * subfolders holds plain String names beside Song entries.
 */
internal data class FolderView(
    val subfolders: List<String>,
    val songs: List<Song>
)
