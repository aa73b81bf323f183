package com.bralevel.crossfadeplayer

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * Uses extrasProducer's result when it gives non-null, otherwise the activity's default creation
 * extras.
 */
class ViewModelCreationExtrasProvider9(private val extrasProducer: Function0<CreationExtras?>?, private val activity: ComponentActivity) : Function0<CreationExtras> {
    override fun invoke(): CreationExtras {
        return extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
    }
}
