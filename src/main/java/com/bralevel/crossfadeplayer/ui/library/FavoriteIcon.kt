/*
 * Draws the favorite star for one song, filled and in the theme's primary color when it is a
 * favorite, and outlined in the surrounding content color otherwise.
 */
package com.bralevel.crossfadeplayer.ui.library

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import com.bralevel.crossfadeplayer.data.Song

internal class FavoriteIcon(private val song: Song) {
    @Composable
    operator fun invoke() {
        val imageVector = if (song.isFavorite) Icons.Filled.Star else Icons.Filled.StarBorder
        // The description names the action a tap would take, not the song's current state.
        val description = if (song.isFavorite) "お気に入りから外す" else "お気に入りに追加"
        val tint = if (song.isFavorite) {
            MaterialTheme.colorScheme.primary
        } else {
            LocalContentColor.current
        }
        Icon(imageVector, description, tint = tint)
    }
}
