/*
 * Supplies the CreationExtras that ViewModelLazy asks for.
 */
package com.bralevel.crossfadeplayer

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * Uses extrasProducer's result when it gives non-null, otherwise the activity's default creation
 * extras.
 */
class ViewModelCreationExtrasProvider(private val extrasProducer: (() -> CreationExtras?)?, private val activity: ComponentActivity) : () -> CreationExtras {
    /**
     * The producer and the activity defaults are read on every call and never cached.
     */
    override fun invoke(): CreationExtras {
        return extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
    }
}
