/*
 * Selects whether the tab bar sits at the top or bottom.
 */
package com.bralevel.crossfadeplayer.data

enum class TabBarPosition { TOP, BOTTOM }
