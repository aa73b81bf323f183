package com.bralevel.crossfadeplayer.ui.settings

/**
 * Shows a tab by removing it from the hidden set, or hides it by adding it.
 */
internal class TabVisibilityToggle(
    internal val onHiddenTabsChange: (Set<String>) -> Unit,
    internal val hiddenTabs: Set<String>,
    internal val tabId: String
) : (Boolean) -> Unit {

    override fun invoke(show: Boolean) {
        // Always reports a new set, even when the id was already absent or present.
        onHiddenTabsChange(if (show) hiddenTabs.minus(tabId) else hiddenTabs.plus(tabId))
    }
}
