package com.bralevel.crossfadeplayer.ui.library

import androidx.compose.runtime.MutableState

// Click handler class for selecting a metadata group
class GroupSelectClick(private val selectedGroup: MutableState<String>, private val name: String) : () -> Unit {
    /**
     * Writing the state value recomposes any composable that reads the selected group.
     */
    override fun invoke() {
        selectedGroup.value = name
    }
}
