package com.bralevel.crossfadeplayer

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.QueueMusic
import androidx.compose.material.icons.filled.Album
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.LibraryMusic
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material.icons.filled.Category
import androidx.compose.ui.graphics.vector.ImageVector

/** タブバーの 1 項目。id は ALL_TAB_IDS のどれか。 */
data class TabItem(val id: String, val label: String, val icon: ImageVector)

/** ALL_TAB_IDS の各タブのアイコン。 */
val TAB_ICONS: Map<String, ImageVector> = mapOf(
    "library" to Icons.Filled.Folder,
    "player" to Icons.Filled.PlayCircle,
    "queue" to Icons.AutoMirrored.Filled.QueueMusic,
    "album" to Icons.Filled.Album,
    "artist" to Icons.Filled.Person,
    "genre" to Icons.Filled.Category,
    "playlists" to Icons.Filled.LibraryMusic,
)
