/*
 * Hands the callback a reordered copy of the list; index zero triggers no call.
 */
package com.bralevel.crossfadeplayer.ui.settings

/**
 * Swaps the tab at [index] with the one before it.
 */
internal class MoveTabUp(
    internal val index: Int,
    internal val tabOrder: List<String>,
    internal val onTabOrderChange: (List<String>) -> Unit
) : () -> Unit {

    override fun invoke() {
        moveUp()
    }

    fun moveUp() {
        if (index > 0) {
            val mutableList = tabOrder.toMutableList()
            // The inner set puts this tab at index-1 and returns the previous tab, which the outer
            // set places at index.
            mutableList.set(index, mutableList.set(index - 1, mutableList[index]))
            onTabOrderChange(mutableList)
        }
    }
}
