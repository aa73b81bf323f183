package com.bralevel.crossfadeplayer.playback

private const val NOTIFICATION_ID = 1
private const val CHANNEL_ID = "playback"

/**
 * Public, unlike the constants above, so code outside this file can build these intents.
 */
const val ACTION_PLAY_PAUSE = "com.example.crossfadeplayer.action.PLAY_PAUSE"
const val ACTION_STOP = "com.example.crossfadeplayer.action.STOP"
const val ACTION_NEXT = "com.example.crossfadeplayer.action.NEXT"
const val ACTION_PREV = "com.example.crossfadeplayer.action.PREV"
