/*
 * Writes the confirm-exit flag, replacing whatever Boolean was stored before.
 */
package com.bralevel.crossfadeplayer.data

import androidx.datastore.preferences.core.MutablePreferences

internal fun setConfirmExitEdit(prefs: MutablePreferences, enabled: Boolean) {
    prefs[KEY_CONFIRM_EXIT] = enabled
}
