/*
 * Writes the file-operations flag, overwriting the Boolean stored before within this edit.
 */
package com.bralevel.crossfadeplayer.data

import androidx.datastore.preferences.core.MutablePreferences

internal fun setFileOperationsEnabledEdit(prefs: MutablePreferences, enabled: Boolean) {
    prefs[KEY_FILE_OPERATIONS_ENABLED] = enabled
}
