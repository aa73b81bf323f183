/*
 * Callback that adds one folder name to the end of the path held in the state.
 */
package com.bralevel.crossfadeplayer.ui.library

import androidx.compose.runtime.MutableState

internal class AppendFolderToPath(
    private val folderName: String,
    private val currentPathState: MutableState<List<String>>
) : () -> Unit {
    override fun invoke() {
        val currentPath = currentPathState.value
        // A new list is assigned rather than mutated, and a repeated name is still added.
        currentPathState.value = currentPath + folderName
    }
}
