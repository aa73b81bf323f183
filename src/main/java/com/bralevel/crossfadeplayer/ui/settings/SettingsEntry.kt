package com.bralevel.crossfadeplayer.ui.settings

/**
 * A clickable settings entry with a title and description.
 */
internal data class SettingsEntry(
    val title: String,
    val description: String,
    val onClick: () -> Unit
)
