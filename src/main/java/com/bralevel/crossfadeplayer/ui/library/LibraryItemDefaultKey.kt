package com.bralevel.crossfadeplayer.ui.library

import kotlin.jvm.internal.Lambda

/**
 * Gives every item a null key. As an object, one instance is shared.
 */
object LibraryItemDefaultKey : Lambda<Nothing?>(1), (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? {
        return null
    }
}
