package com.bralevel.crossfadeplayer.data

import androidx.datastore.preferences.core.MutablePreferences

internal fun setExcludedFoldersEdit(prefs: MutablePreferences, excluded: Set<String>) {
    prefs[KEY_EXCLUDED_FOLDERS] = excluded.joinToString("\u0002")
}
