/*
 * Keeps a set of folder URI strings in a Preferences DataStore and exposes it as a flow. Each
 * write runs inside edit, reading the stored set and storing a new one, so updates apply
 * atomically.
 */
package com.bralevel.crossfadeplayer.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class MusicFolderStore(private val context: Context) {
    /**
     * Emits the empty set when the key was never written, so collectors never see null.
     */
    fun observeFolderUris(): Flow<Set<String>> =
        context.folderDataStore.data.map { preferences ->
            preferences[KEY_FOLDER_URIS] ?: emptySet()
        }

    suspend fun addFolder(uri: String) {
        context.folderDataStore.edit { preferences ->
            val current = preferences[KEY_FOLDER_URIS] ?: emptySet()
            // Set addition makes adding an already stored URI a no-op.
            preferences[KEY_FOLDER_URIS] = current + uri
        }
    }

    suspend fun removeFolder(uri: String) {
        context.folderDataStore.edit { preferences ->
            val current = preferences[KEY_FOLDER_URIS] ?: emptySet()
            // Removing a URI that isn't stored leaves the set unchanged.
            preferences[KEY_FOLDER_URIS] = current - uri
        }
    }

    suspend fun clearAll() {
        context.folderDataStore.edit { preferences ->
            preferences[KEY_FOLDER_URIS] = emptySet()
        }
    }
}

/**
 * Declared at top level so every store shares one DataStore instance for this file name.
 */
internal val Context.folderDataStore: DataStore<Preferences> by preferencesDataStore(name = "music_folders")

internal val KEY_FOLDER_URIS = stringSetPreferencesKey("folder_uris")
