/*
 * Callback that passes its bound song to the favorite-toggle handler when invoked.
 */
package com.bralevel.crossfadeplayer.ui.library

import com.bralevel.crossfadeplayer.data.Song

internal class ToggleFavoriteAction(
    private val onToggleFavorite: (Song) -> Unit,
    private val song: Song
) : () -> Unit {
    override fun invoke() {
        onToggleFavorite(song)
    }
}
