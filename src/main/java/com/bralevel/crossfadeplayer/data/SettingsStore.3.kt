package com.bralevel.crossfadeplayer.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore

/**
 * The name is the on-disk file name, so renaming it starts from an empty store and loses saved
 * settings. Keeping this as one top-level delegate gives a single DataStore per process for that
 * file.
 */
internal val Context.settingsDataStore: DataStore<Preferences> by preferencesDataStore(
    name = "settings"
)

private const val DEFAULT_CROSSFADE_MS = 15_000L
private const val DEFAULT_LYRICS_FONT_SIZE_SP = 14
/**
 * Opaque ARGB value (alpha 0xFF). It is kept as a Long because 0xFF6750A4 is above Int.MAX_VALUE.
 */
private const val DEFAULT_ACCENT_COLOR = 0xFF6750A4L
private const val DEFAULT_SEEK_INTERVAL_MS = 10_000L

/**
 * The quoted strings are the stored names: changing one orphans the existing value. Reading a name
 * with a key of a different type fails.
 */
internal val KEY_CROSSFADE_MS = longPreferencesKey("crossfade_duration_ms")
internal val KEY_LYRICS_FONT_SIZE_SP = intPreferencesKey("lyrics_font_size_sp")
/**
 * This and the other list-like settings are each held in a single string preference.
 */
internal val KEY_CUSTOM_BACKGROUND_SOUNDS = stringPreferencesKey("custom_background_sounds")
internal val KEY_HEARING_MODE_ENABLED = booleanPreferencesKey("hearing_sensitivity_mode_enabled")
internal val KEY_ACTIVE_PRESET_ID = stringPreferencesKey("hearing_sensitivity_active_preset_id")
internal val KEY_PRESETS = stringPreferencesKey("hearing_sensitivity_presets")
internal val KEY_SEEDED_DEFAULT_PRESETS = booleanPreferencesKey("hearing_sensitivity_seeded_defaults")
internal val KEY_THEME_MODE = stringPreferencesKey("theme_mode")
internal val KEY_ACCENT_COLOR = longPreferencesKey("accent_color")
internal val KEY_TAB_BAR_POSITION = stringPreferencesKey("tab_bar_position")
internal val KEY_TAB_ORDER = stringPreferencesKey("tab_order")
internal val KEY_HIDDEN_TABS = stringPreferencesKey("hidden_tabs")
internal val KEY_TITLE_OVERFLOW_MODE = stringPreferencesKey("title_overflow_mode")
internal val KEY_SHOW_REMAINING_TIME = booleanPreferencesKey("show_remaining_time")
internal val KEY_SEEK_ASSIST_ENABLED = booleanPreferencesKey("seek_assist_enabled")
internal val KEY_SEEK_INTERVAL_MS = longPreferencesKey("seek_interval_ms")
internal val KEY_CONFIRM_EXIT = booleanPreferencesKey("confirm_exit")
// アプリをタスク一覧からスワイプして閉じたときに再生を止めるか
internal val KEY_STOP_PLAYBACK_ON_APP_SWIPE_AWAY =
    booleanPreferencesKey("stop_playback_on_app_swipe_away")
internal val KEY_EXCLUDED_FOLDERS = stringPreferencesKey("excluded_folders")

// 再生速度・ピッチ・イコライザー
internal val KEY_PLAYBACK_SPEED = floatPreferencesKey("playback_speed")
internal val KEY_PLAYBACK_PITCH = floatPreferencesKey("playback_pitch")
internal val KEY_EQUALIZER_ENABLED = booleanPreferencesKey("equalizer_enabled")
internal val KEY_EQUALIZER_BAND_LEVELS = stringPreferencesKey("equalizer_band_levels")
internal val KEY_QUEUE_SWIPE_TO_REMOVE_ENABLED = booleanPreferencesKey("queue_swipe_to_remove_enabled")
// プレイヤー操作のスワイプジェスチャーの有効/無効
internal val KEY_PLAYER_SWIPE_GESTURE_ENABLED =
    booleanPreferencesKey("player_swipe_gesture_enabled")
// ファイル操作の有効/無効
internal val KEY_FILE_OPERATIONS_ENABLED = booleanPreferencesKey("file_operations_enabled")

// 一時停止→再開時のフェードの有効/無効
internal val KEY_PAUSE_RESUME_FADE_ENABLED =
    booleanPreferencesKey("pause_resume_fade_enabled")

// 歌詞表示中に画面を点けたままにするか
internal val KEY_KEEP_SCREEN_ON_FOR_LYRICS =
    booleanPreferencesKey("keep_screen_on_for_lyrics")

// 再生終了時の挙動（曲単位 / キュー単位）
internal val KEY_SONG_END_BEHAVIOR = stringPreferencesKey("song_end_behavior")
internal val KEY_QUEUE_END_BEHAVIOR = stringPreferencesKey("queue_end_behavior")

// 全タブのIDリスト
val ALL_TAB_IDS = listOf("library", "player", "queue", "album", "artist", "genre", "playlists")
