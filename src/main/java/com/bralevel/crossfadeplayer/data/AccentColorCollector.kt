/*
 * Converts each preferences snapshot into the accent color, falling back to DEFAULT_ACCENT_COLOR
 * when the key is unset.
 */
package com.bralevel.crossfadeplayer.data

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

class AccentColorCollector(private val downstream: FlowCollector<Long>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[KEY_ACCENT_COLOR] ?: DEFAULT_ACCENT_COLOR)
    }
}
