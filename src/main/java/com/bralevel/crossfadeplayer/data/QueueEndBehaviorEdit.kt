/*
 * Stores the enum constant's name string, so renaming a QueueEndBehavior constant changes what
 * gets written.
 */
package com.bralevel.crossfadeplayer.data

import androidx.datastore.preferences.core.MutablePreferences

private class QueueEndBehaviorEdit(private val behavior: QueueEndBehavior) {
    suspend operator fun invoke(prefs: MutablePreferences) {
        prefs[KEY_QUEUE_END_BEHAVIOR] = behavior.name
    }
}
