/*
 * Adapts an activity to the store producer that ViewModelLazy takes; the view models live as long
 * as that store.
 */
package com.bralevel.crossfadeplayer

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

/**
 * Returns the activity's own ViewModelStore, so view models are scoped to it.
 */
class ViewModelStoreProvider(private val activity: ComponentActivity) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
