/*
 * Checks that starting a new queue saves the outgoing one in the history, that a saved queue
 * resumes at its song and position, and that entries can be deleted one at a time or all together.
 * Saved queues are read from the first emission of the queue repository.
 */
package com.bralevel.crossfadeplayer

import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class QueueHistoryTest : AppTest() {
    /**
     * Returns the saved queues in repository order, newest first.
     */
    private fun saved() = runBlocking { app.queueRepository.observeQueues().first() }

    /** The queue tab's history button (an icon without a description, at the end of the header). */
    private fun openHistory() {
        tap("キュー")
        compose.onAllNodes(hasClickAction() and hasAnySibling(hasText("再生中のキュー"))).onLast().performClick()
        pass(500)
    }

    @Test
    fun outgoingQueueIsSavedAndResumesAtItsSongAndPositionThenIsDeleted() {
        addFolder()
        // Noon plays for 5 s, so the saved position should be about 5 s.
        tap("Artist A"); tap("Album One"); tap("Noon"); pass(5000)
        tap("アルバム"); tap("Album Two (1)"); tap("Night"); pass(1000)
        // Starting the album queue saved exactly one outgoing queue.
        val q = saved().single()
        // The name is the first title followed by the number of other songs.
        assertEquals("Morning 他2曲", q.name)
        assertEquals(3, q.trackCount)
        assertEquals(1, q.currentIndex)
        assertTrue("saved at ${q.positionMs}", q.positionMs in 4000L..8000L)

        openHistory()
        tap("Morning 他2曲"); pass(1000)
        val c = controller!!
        assertEquals(listOf("Morning", "Noon", "Night"), c.tracks.map { it.title })
        assertEquals("Noon", c.state.value.current?.title)
        // Resuming restores the position within 2.5 s of the saved value.
        assertTrue("resumed at ${c.state.value.positionMs}", c.state.value.positionMs in q.positionMs..q.positionMs + 2500)

        openHistory()
        // Resuming the old queue saved the Night queue, which now comes first.
        assertEquals(listOf("Night", "Morning 他2曲"), saved().map { it.name })
        tap("「Night」を削除"); tap("削除"); pass(500)
        assertEquals(listOf("Morning 他2曲"), saved().map { it.name })
        tap("🗑️全削除"); tap("全て削除"); pass(500)
        assertEquals(0, saved().size)
        assertTrue(shows("まだ履歴がないよ"))
        assertFalse(shows("Morning 他2曲"))
    }
}
