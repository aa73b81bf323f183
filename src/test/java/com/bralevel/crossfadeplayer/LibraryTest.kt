package com.bralevel.crossfadeplayer

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class LibraryTest : AppTest() {
    @Test
    fun pickedFolderIsScannedAndASongPlaysTheWholeLibraryFromIt() {
        addFolder()
        assertEquals(3, activity.viewModel.songs.value.size)
        tap("Artist A"); tap("Album One"); tap("Noon")
        pass(1000)
        val c = controller!!
        assertEquals(listOf("Morning", "Noon", "Night"), c.tracks.map { it.title })
        assertEquals("Noon", c.state.value.current?.title)
        assertTrue(c.state.value.isPlaying)
        assertTrue(shows("再生中"))
    }
}
