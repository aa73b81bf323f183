/*
 * Declares the Room database for songs, saved queues and playlists, and hands out its DAOs from
 * one lazily built instance.
 */
package com.bralevel.crossfadeplayer.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(
    entities = [Song::class, SavedQueue::class, SavedQueueTrack::class, Playlist::class, PlaylistEntry::class],
    version = 1,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun songDao(): SongDao
    abstract fun savedQueueDao(): SavedQueueDao
    abstract fun playlistDao(): PlaylistDao

    companion object {
        @Volatile
        private var instance: AppDatabase? = null

        /**
         * One instance per process, so a write through one repository reaches the Flows of the
         * others.
         */
        fun get(context: Context): AppDatabase =
            instance ?: synchronized(this) {
                // The second null check inside the lock stops two threads that both saw null from
                // building two databases; using the application context means no activity is held.
                instance ?: Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "crossfade_player.db"
                ).build().also { instance = it }
            }
    }
}
