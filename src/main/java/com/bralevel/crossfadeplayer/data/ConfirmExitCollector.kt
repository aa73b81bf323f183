/*
 * Turns each preferences snapshot into the confirm-exit flag, treating an unset key as true so
 * confirmation is on by default.
 */
package com.bralevel.crossfadeplayer.data

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

class ConfirmExitCollector(private val downstream: FlowCollector<Boolean>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[KEY_CONFIRM_EXIT] ?: true)
    }
}
