/*
 * Adapts an activity to the factory producer that ViewModelLazy takes, so its default factory
 * builds the view models.
 */
package com.bralevel.crossfadeplayer

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

/**
 * Returns the activity's default factory, read each time it is invoked.
 */
class ViewModelFactoryProvider(private val activity: ComponentActivity) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}
