/*
 * Converts a BackupPayload to an indented JSON string and back, using org.json. encodeBackup
 * writes each list as a JSON array and reuses songRefToJson for playlist songs, favorites and play
 * stats. decodeBackup walks the same keys with songRefFromJson. Decoding tolerates absent keys by
 * substituting empty lists or defaults. Malformed text, or an array element that is not an object,
 * makes it throw JSONException.
 */
package com.bralevel.crossfadeplayer.data

import org.json.JSONArray
import org.json.JSONObject

/**
 * Song references are stored by categoryPath and displayName only. The play-stat encoder adds its
 * own keys to the object returned here.
 */
private fun songRefToJson(ref: BackupSongRef): JSONObject {
    return JSONObject().apply {
        put("categoryPath", ref.categoryPath)
        put("displayName", ref.displayName)
    }
}

/**
 * Absent keys fall back to optString's default instead of throwing. Extra keys are ignored, so
 * play-stat entries can be passed in whole.
 */
private fun songRefFromJson(obj: JSONObject): BackupSongRef {
    return BackupSongRef(
        categoryPath = obj.optString("categoryPath"),
        displayName = obj.optString("displayName")
    )
}

fun encodeBackup(payload: BackupPayload): String {
    val root = JSONObject()
    // The version number is written, but decodeBackup does not read it.
    root.put("version", 1)
    root.put("exportedAt", payload.exportedAt)
    root.put("lyricsFontSizeSp", payload.lyricsFontSizeSp)
    root.put("crossfadeDurationMs", payload.crossfadeDurationMs)
    root.put("hearingSensitivityModeEnabled", payload.hearingSensitivityModeEnabled)
    // A null preset name is written as JSONObject.NULL, so the key stays present. decodeBackup
    // treats a missing key and a JSON null alike.
    root.put("activePresetName", payload.activePresetName ?: JSONObject.NULL)

    val playlistsArr = JSONArray()
    payload.playlists.forEach { pl ->
        playlistsArr.put(JSONObject().apply {
            put("name", pl.name)
            val songsArr = JSONArray()
            pl.songs.forEach { songsArr.put(songRefToJson(it)) }
            put("songs", songsArr)
        })
    }
    root.put("playlists", playlistsArr)

    val favArr = JSONArray()
    payload.favorites.forEach { favArr.put(songRefToJson(it)) }
    root.put("favorites", favArr)

    val statsArr = JSONArray()
    payload.playStats.forEach { stat ->
        statsArr.put(songRefToJson(stat.song).apply {
            put("playCount", stat.playCount)
            put("lastPlayedAt", stat.lastPlayedAt ?: JSONObject.NULL)
        })
    }
    root.put("playStats", statsArr)

    val presetsArr = JSONArray()
    payload.presets.forEach { p ->
        presetsArr.put(JSONObject().apply {
            put("name", p.name)
            put("mode", p.mode)
            put("backgroundSoundSelection", p.backgroundSoundSelection)
            put("backgroundVolume", p.backgroundVolume)
            put("transitionDurationMs", p.transitionDurationMs)
        })
    }
    root.put("presets", presetsArr)

    // Indents nested JSON by two spaces per level.
    return root.toString(2)
}

fun decodeBackup(json: String): BackupPayload {
    // Throws JSONException if the text is not a JSON object.
    val root = JSONObject(json)

    val playlists = mutableListOf<BackupPlaylist>()
    // Each absent array decodes as an empty list. getJSONObject still throws if an element is not
    // an object.
    val playlistsArr = root.optJSONArray("playlists") ?: JSONArray()
    for (i in 0 until playlistsArr.length()) {
        val obj = playlistsArr.getJSONObject(i)
        val songs = mutableListOf<BackupSongRef>()
        val songsArr = obj.optJSONArray("songs") ?: JSONArray()
        for (j in 0 until songsArr.length()) {
            songs.add(songRefFromJson(songsArr.getJSONObject(j)))
        }
        playlists.add(BackupPlaylist(name = obj.optString("name"), songs = songs))
    }

    val favorites = mutableListOf<BackupSongRef>()
    val favArr = root.optJSONArray("favorites") ?: JSONArray()
    for (i in 0 until favArr.length()) {
        favorites.add(songRefFromJson(favArr.getJSONObject(i)))
    }

    val playStats = mutableListOf<BackupPlayStat>()
    val statsArr = root.optJSONArray("playStats") ?: JSONArray()
    for (i in 0 until statsArr.length()) {
        val obj = statsArr.getJSONObject(i)
        // lastPlayedAt becomes null when the key is absent or holds JSON null, because isNull
        // covers both cases.
        playStats.add(BackupPlayStat(
            song = songRefFromJson(obj),
            playCount = obj.optInt("playCount"),
            lastPlayedAt = if (obj.isNull("lastPlayedAt")) null else obj.optLong("lastPlayedAt")
        ))
    }

    val presets = mutableListOf<BackupPreset>()
    val presetsArr = root.optJSONArray("presets") ?: JSONArray()
    for (i in 0 until presetsArr.length()) {
        val obj = presetsArr.getJSONObject(i)
        presets.add(BackupPreset(
            name = obj.optString("name"),
            mode = obj.optString("mode"),
            backgroundSoundSelection = obj.optString("backgroundSoundSelection"),
            backgroundVolume = obj.optDouble("backgroundVolume").toFloat(),
            transitionDurationMs = obj.optLong("transitionDurationMs")
        ))
    }

    // Missing scalars take defaults: exportedAt becomes the decode time, hearing mode becomes
    // false, and crossfade and font size take the shared default constants.
    return BackupPayload(
        exportedAt = root.optLong("exportedAt", System.currentTimeMillis()),
        playlists = playlists,
        favorites = favorites,
        playStats = playStats,
        hearingSensitivityModeEnabled = root.optBoolean("hearingSensitivityModeEnabled", false),
        activePresetName = if (root.has("activePresetName") && !root.isNull("activePresetName"))
            root.getString("activePresetName") else null,
        crossfadeDurationMs = root.optLong("crossfadeDurationMs", DEFAULT_CROSSFADE_MS),
        presets = presets,
        lyricsFontSizeSp = root.optInt("lyricsFontSizeSp", DEFAULT_LYRICS_FONT_SIZE_SP)
    )
}
