/*
 * Draws the home-screen music widget from an optional CrossfadeState and wires its buttons to
 * PlaybackService actions. onUpdate redraws every requested widget with no state, which shows the
 * no-track title, an empty artist and a play icon. updateAll looks up all widget ids for this
 * provider and redraws them with the given state. Each redraw builds fresh RemoteViews, so text,
 * icon and click intents are all set every time.
 */
package com.bralevel.crossfadeplayer.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import com.bralevel.crossfadeplayer.MainActivity
import com.bralevel.crossfadeplayer.R
import com.bralevel.crossfadeplayer.playback.ACTION_NEXT
import com.bralevel.crossfadeplayer.playback.ACTION_PLAY_PAUSE
import com.bralevel.crossfadeplayer.playback.ACTION_PREV
import com.bralevel.crossfadeplayer.playback.CrossfadeState
import com.bralevel.crossfadeplayer.playback.PlaybackService

class MusicWidgetProvider : AppWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        for (id in appWidgetIds) updateWidget(context, appWidgetManager, id, null)
    }

    companion object {
        fun updateAll(context: Context, state: CrossfadeState?) {
            val manager = AppWidgetManager.getInstance(context)
            val ids = manager.getAppWidgetIds(
                ComponentName(context, MusicWidgetProvider::class.java)
            )
            for (id in ids) updateWidget(context, manager, id, state)
        }

        private fun updateWidget(
            context: Context,
            manager: AppWidgetManager,
            id: Int,
            state: CrossfadeState?
        ) {
            val views = RemoteViews(context.packageName, R.layout.widget_music)
            views.setTextViewText(
                R.id.widget_title,
                state?.current?.title ?: context.getString(R.string.widget_no_track)
            )
            views.setTextViewText(R.id.widget_artist, state?.current?.artist ?: "")
            // A null state and a false isPlaying both count as paused and show the play icon.
            val playing = state?.isPlaying == true
            views.setImageViewResource(
                R.id.widget_play_pause,
                if (playing) android.R.drawable.ic_media_pause else android.R.drawable.ic_media_play
            )

            // Click intents are reattached on every redraw because each update sends a complete
            // RemoteViews.
            views.setOnClickPendingIntent(
                R.id.widget_play_pause,
                servicePendingIntent(context, ACTION_PLAY_PAUSE)
            )
            views.setOnClickPendingIntent(
                R.id.widget_prev,
                servicePendingIntent(context, ACTION_PREV)
            )
            views.setOnClickPendingIntent(
                R.id.widget_next,
                servicePendingIntent(context, ACTION_NEXT)
            )

            // Tapping the artwork opens MainActivity, and FLAG_IMMUTABLE stops the receiver from
            // altering this intent.
            val openApp = PendingIntent.getActivity(
                context, 0,
                Intent(context, MainActivity::class.java),
                PendingIntent.FLAG_IMMUTABLE
            )
            views.setOnClickPendingIntent(R.id.widget_artwork, openApp)

            // Replaces the whole widget layout for this id with these views.
            manager.updateAppWidget(id, views)
        }

        private fun servicePendingIntent(context: Context, action: String): PendingIntent {
            // The three buttons target the same service and differ only in their action string.
            val intent = Intent(context, PlaybackService::class.java).setAction(action)
            // Request code per action keeps the pending intents from replacing one another
            return PendingIntent.getService(
                context, action.hashCode(), intent,
                PendingIntent.FLAG_IMMUTABLE
            )
        }
    }
}
