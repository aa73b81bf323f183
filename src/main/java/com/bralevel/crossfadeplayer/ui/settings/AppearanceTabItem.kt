/*
 * Renders one settings row where a tab can be moved up or down and shown or hidden. The class
 * holds the tab order and hidden set as given; each control builds a new list or set from them and
 * hands it to a callback instead of changing anything itself. The row only reflects a change once
 * the caller creates a new item with the updated values.
 */
package com.bralevel.crossfadeplayer.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.util.Collections

/**
 * Each row reads its label from items but swaps positions in tabOrder using the same index, so the
 * two lists must be in the same order.
 */
internal class AppearanceTabItem(
    private val items: List<String>,
    private val hiddenTabs: Set<String>,
    private val tabOrder: List<String>,
    private val onTabOrderChange: (List<String>) -> Unit,
    private val onHiddenTabsChange: (Set<String>) -> Unit,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val tab = items[index]
        val isVisible = tab !in hiddenTabs
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 4.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Falls back to the raw tab key when TAB_LABELS has no entry; hidden tabs are drawn in
            // the dimmer onSurfaceVariant color.
            Text(
                text = TAB_LABELS[tab] ?: tab,
                style = MaterialTheme.typography.bodyLarge,
                color = if (isVisible) MaterialTheme.colorScheme.onSurface
                else MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Row(
                verticalAlignment = Alignment.Top,
            ) {
                // The enabled guard keeps index - 1 from going negative; with tabOrder [a, b, c]
                // and index 1, a click sends [b, a, c].
                IconButton(
                    onClick = {
                        // Swap this tab with the one above it
                        val newOrder = tabOrder.toMutableList()
                        Collections.swap(newOrder, index, index - 1)
                        onTabOrderChange(newOrder)
                    },
                    enabled = index > 0,
                    content = { Icon(Icons.Default.KeyboardArrowUp, contentDescription = null) },
                )
                // Disabled at tabOrder.lastIndex so that index + 1 stays in range.
                IconButton(
                    onClick = {
                        // Swap this tab with the one below it
                        val newOrder = tabOrder.toMutableList()
                        Collections.swap(newOrder, index, index + 1)
                        onTabOrderChange(newOrder)
                    },
                    enabled = index < tabOrder.lastIndex,
                    content = { Icon(Icons.Default.KeyboardArrowDown, contentDescription = null) },
                )
                // Turning the switch on removes the tab from the hidden set, and turning it off
                // adds it. Either way the callback gets a new set.
                Switch(
                    checked = isVisible,
                    onCheckedChange = { checked ->
                        onHiddenTabsChange(if (checked) hiddenTabs - tab else hiddenTabs + tab)
                    },
                )
            }
        }
    }
}
