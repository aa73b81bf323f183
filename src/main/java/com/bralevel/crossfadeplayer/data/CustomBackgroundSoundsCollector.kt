/*
 * Decodes the custom background sound list from each preferences snapshot, both in the property's
 * map and in the collector, which read the same key identically and so emit matching lists.
 */
package com.bralevel.crossfadeplayer.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.map

val SettingsDataStore.customBackgroundSounds: Flow<List<CustomBackgroundSound>>
    get() = data.map { prefs ->
        decodeCustomSounds(prefs[KEY_CUSTOM_BACKGROUND_SOUNDS] ?: "")
    }

class CustomBackgroundSoundsCollector(
    private val downstream: FlowCollector<List<CustomBackgroundSound>>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(decodeCustomSounds(value[KEY_CUSTOM_BACKGROUND_SOUNDS] ?: ""))
    }
}
