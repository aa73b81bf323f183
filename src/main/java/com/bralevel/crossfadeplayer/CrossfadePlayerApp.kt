/*
 * Builds the app's three repositories when the process starts and holds them on the Application
 * for its lifetime, with setters private to this class.
 */
package com.bralevel.crossfadeplayer

import android.app.Application
import com.bralevel.crossfadeplayer.data.MusicRepository
import com.bralevel.crossfadeplayer.data.PlaylistRepository
import com.bralevel.crossfadeplayer.data.QueueRepository

class CrossfadePlayerApp : Application() {
    lateinit var repository: MusicRepository
        private set

    lateinit var playlistRepository: PlaylistRepository
        private set

    lateinit var queueRepository: QueueRepository
        private set

    /**
     * Reading any repository before this runs throws, because the properties are lateinit.
     */
    override fun onCreate() {
        super.onCreate()
        repository = MusicRepository(this)
        playlistRepository = PlaylistRepository(this)
        queueRepository = QueueRepository(this)
    }
}
