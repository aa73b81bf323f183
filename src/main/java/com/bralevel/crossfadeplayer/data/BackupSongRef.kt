/*
 * Immutable value record pairing a category path with a display name.
 */
package com.bralevel.crossfadeplayer.data

data class BackupSongRef(val categoryPath: String, val displayName: String)
