package com.bralevel.crossfadeplayer.ui.library

import com.bralevel.crossfadeplayer.data.Song

/**
 * Private to this file; subfolders holds plain String names beside Song entries.
 */
private data class FolderView(
    val subfolders: List<String>,
    val songs: List<Song>
)
