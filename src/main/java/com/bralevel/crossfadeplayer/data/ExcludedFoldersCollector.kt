/*
 * Emits the set of excluded folder paths for every preferences snapshot, and an empty set when
 * KEY_EXCLUDED_FOLDERS is unset.
 */
package com.bralevel.crossfadeplayer.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class ExcludedFoldersCollector(
    private val downstream: FlowCollector<Set<String>>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val raw = value[KEY_EXCLUDED_FOLDERS]
        downstream.emit(
            // Folder paths are stored joined by a control character.
            raw?.split("\u0002")
                ?.filter { it.isNotBlank() }
                ?.toSet()
                ?: emptySet(),
        )
    }
}
