/*
 * Draws the vertical three-dot icon, with an accessibility description that puts the song title in
 * Japanese corner brackets.
 */
package com.bralevel.crossfadeplayer.ui.library

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.bralevel.crossfadeplayer.data.Song

internal class MoreIcon(private val song: Song) {
    @Composable
    operator fun invoke() {
        val imageVector = Icons.Filled.MoreVert
        val description = "「" + song.title + "」のファイル操作"
        Icon(imageVector, description)
    }
}
