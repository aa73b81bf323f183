/*
 * Exposes the confirm-exit flag as a flow: collecting it subscribes to the store's data and routes
 * every snapshot through ConfirmExitCollector, so each upstream snapshot yields exactly one
 * Boolean.
 */
package com.bralevel.crossfadeplayer.data

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

val SettingsDataStore.confirmExitBeforeQuit: Flow<Boolean>
    get() = ConfirmExitFlow(
        data
    )

// Maps each stored preferences snapshot to the confirm-exit flag.
class ConfirmExitFlow(private val upstream: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(ConfirmExitCollector(collector))
    }
}
