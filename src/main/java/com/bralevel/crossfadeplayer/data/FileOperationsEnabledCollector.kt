/*
 * Emits the file-operations flag for every preferences snapshot, and true when the key is absent,
 * so the feature is on by default.
 */
package com.bralevel.crossfadeplayer.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class FileOperationsEnabledCollector(
    private val downstream: FlowCollector<Boolean>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[KEY_FILE_OPERATIONS_ENABLED] ?: true)
    }
}
