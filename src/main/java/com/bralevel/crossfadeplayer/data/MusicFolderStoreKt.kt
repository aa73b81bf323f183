@file:JvmName("MusicFolderStoreKt")

package com.bralevel.crossfadeplayer.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.preferencesDataStore

/**
 * The delegate keeps one DataStore per process for this file name.
 */
internal val Context.folderDataStore: DataStore<Preferences> by preferencesDataStore(name = "music_folders")

internal val KEY_FOLDER_URIS = stringSetPreferencesKey("folder_uris")
