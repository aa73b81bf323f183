package com.bralevel.crossfadeplayer.ui.library

import androidx.compose.runtime.Composer
import com.bralevel.crossfadeplayer.playback.CrossfadeState

// Re-runs the library screen content with the captured arguments.
class LibraryScreenLambda2<Item : Any, Folder>(
    val items: List<Item>,
    val selectedIndex: Int,
    val enabled: Boolean,
    val crossfadeState: CrossfadeState,
    val onBack: () -> Unit,
    val onNavigateUp: () -> Unit,
    val onFolderClick: (Folder) -> Unit,
    val onPlay: () -> Unit,
    val onShuffle: () -> Unit,
    val onPlayNext: () -> Unit,
    val onEnqueue: () -> Unit,
    val folders: List<Folder>,
    val onToggleFavorite: ((Any?, Any?) -> Unit)?,
    val onRename: ((Any?, Any?) -> Unit)?,
    val onDelete: () -> Unit,
    val onSelect: ((Item) -> Unit)?,
    val onClose: (() -> Unit)?,
    val content: (List<Item>, Item?, Int?) -> Unit,
    val footer: ((Item?, Int?, Boolean?, String?) -> Unit)?,
    val showFooter: Boolean,
    val count: Int,
    val lastIndex: Int
) : (Composer?, Int) -> Unit {
    /**
     * Argument order must match libraryScreenContent exactly. Many callbacks share the type () ->
     * Unit, so a swap would still compile. The Composer and Int are passed through unchanged as
     * the last two arguments.
     */
    override fun invoke(p1: Composer?, p2: Int) {
        libraryScreenContent(
            items,
            selectedIndex,
            enabled,
            crossfadeState,
            onBack,
            onNavigateUp,
            onFolderClick,
            onPlay,
            onShuffle,
            onPlayNext,
            onEnqueue,
            folders,
            onToggleFavorite,
            onRename,
            onDelete,
            onSelect,
            onClose,
            content,
            footer,
            showFooter,
            count,
            lastIndex,
            p1,
            p2
        )
    }
}
