package com.bralevel.crossfadeplayer.data

import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class SettingsStore {
    
    fun observeTabBarPosition(): Flow<TabBarPosition> = dataStore.data.map { preferences ->
        val value = preferences[KEY_TAB_BAR_POSITION]
        // valueOf throws on a name not in the enum, so a stale or unknown stored value falls back
        // to BOTTOM rather than failing the flow.
        value?.let { runCatching { TabBarPosition.valueOf(it) }.getOrNull() } ?: TabBarPosition.BOTTOM
    }

    fun observeTabOrder(): Flow<List<String>> = dataStore.data.map { preferences ->
        val raw = preferences[KEY_TAB_ORDER]
        // Nothing saved means every tab in default order.
        if (raw.isNullOrBlank()) {
            ALL_TAB_IDS
        } else {
            // Keep known saved ids in their order, then append any ids not saved yet
            val savedOrder = raw.split(",").filter { it in ALL_TAB_IDS }
            val missing = ALL_TAB_IDS.filterNot { it in savedOrder }
            savedOrder + missing
        }
    }

    fun observeThemeMode(): Flow<ThemeMode> = dataStore.data.map { preferences ->
        val value = preferences[KEY_THEME_MODE]
        value?.let { runCatching { ThemeMode.valueOf(it) }.getOrNull() } ?: ThemeMode.SYSTEM
    }

    fun observeTitleOverflowMode(): Flow<TitleOverflowMode> = dataStore.data.map { preferences ->
        val value = preferences[KEY_TITLE_OVERFLOW_MODE]
        value?.let { runCatching { TitleOverflowMode.valueOf(it) }.getOrNull() } ?: TitleOverflowMode.MARQUEE
    }

    suspend fun removeCustomBackgroundSound(id: String) {
        // Decode, filter and re-encode inside one edit so a concurrent write is not lost in
        // between; an unknown id leaves the list as it was.
        dataStore.edit { preferences ->
            val raw = preferences[KEY_CUSTOM_BACKGROUND_SOUNDS].orEmpty()
            val updated = decodeCustomSounds(raw).filterNot { it.id == id }
            preferences[KEY_CUSTOM_BACKGROUND_SOUNDS] = encodeCustomSounds(updated)
        }
    }
}
