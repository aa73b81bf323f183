package com.bralevel.crossfadeplayer.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * The whole list is decoded again on every snapshot, even unrelated changes.
 */
val SettingsDataStore.customBackgroundSounds: Flow<List<CustomBackgroundSound>>
    get() = data.map { prefs ->
        decodeCustomSounds(prefs[KEY_CUSTOM_BACKGROUND_SOUNDS] ?: "")
    }
