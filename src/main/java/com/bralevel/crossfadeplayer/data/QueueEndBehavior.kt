/*
 * Holds the setting that PlayerDestination persists and passes to the controller when it changes.
 */
package com.bralevel.crossfadeplayer.data

/**
 * What happens after the last song of the queue. Stored by name.
 */
enum class QueueEndBehavior {
    STOP,
    REPEAT_QUEUE
}
