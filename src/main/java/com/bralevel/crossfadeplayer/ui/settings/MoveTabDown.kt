/*
 * Hands the callback a reordered copy of the list; the last tab triggers no call.
 */
package com.bralevel.crossfadeplayer.ui.settings

/**
 * Swaps the tab at [index] with the one after it.
 */
internal class MoveTabDown(
    internal val index: Int,
    internal val tabOrder: List<String>,
    internal val onTabOrderChange: (List<String>) -> Unit
) : () -> Unit {

    override fun invoke() {
        moveDown()
    }

    fun moveDown() {
        if (index < tabOrder.size - 1) {
            val mutableList = tabOrder.toMutableList()
            // The inner set returns the displaced next tab, which the outer set then places at
            // index.
            mutableList.set(index, mutableList.set(index + 1, mutableList[index]))
            onTabOrderChange(mutableList)
        }
    }
}
