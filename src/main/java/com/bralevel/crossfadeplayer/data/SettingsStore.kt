/*
 * Persists the app's user settings in one Preferences DataStore and exposes each setting as a Flow
 * reader paired with a suspend writer. Readers map the store's data stream, so they emit again
 * whenever the store changes. While a key is absent or cannot be parsed, a reader returns a
 * default. Writers go through DataStore.edit, which runs a read-modify-write as one transaction,
 * so the list settings are decoded, changed and re-encoded inside a single edit block. Enums are
 * stored by constant name and lists as joined strings. An empty set or list removes its key.
 */
package com.bralevel.crossfadeplayer.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * The preferencesDataStore delegate gives one DataStore per process for the "settings" file. Every
 * method of SettingsStore reads and writes through this property, so they all share that instance.
 */
internal val Context.settingsDataStore: DataStore<Preferences> by preferencesDataStore(
    name = "settings"
)

/** The store the one-setting flows (accentColor, activePresetId, ...) read from. */
typealias SettingsDataStore = DataStore<Preferences>

/**
 * These are fallbacks that readers return while a key has never been written: 15_000L is a
 * 15-second crossfade and 10_000L a 10-second seek interval. Setters store values without range
 * checks.
 */
internal const val DEFAULT_CROSSFADE_MS = 15_000L
internal const val DEFAULT_LYRICS_FONT_SIZE_SP = 14
internal const val DEFAULT_ACCENT_COLOR = 0xFF6750A4L
internal const val DEFAULT_SEEK_INTERVAL_MS = 10_000L

/**
 * The strings in these keys are the identifiers on disk. Renaming one strands the value already
 * saved under the old name. Each key's type must also match every read and write of it below.
 */
internal val KEY_CROSSFADE_MS = longPreferencesKey("crossfade_duration_ms")
internal val KEY_LYRICS_FONT_SIZE_SP = intPreferencesKey("lyrics_font_size_sp")
/**
 * This key holds the whole custom sound list as one encoded string, which is read and rewritten
 * through decodeCustomSounds and encodeCustomSounds.
 */
internal val KEY_CUSTOM_BACKGROUND_SOUNDS = stringPreferencesKey("custom_background_sounds")
internal val KEY_HEARING_MODE_ENABLED = booleanPreferencesKey("hearing_sensitivity_mode_enabled")
internal val KEY_ACTIVE_PRESET_ID = stringPreferencesKey("hearing_sensitivity_active_preset_id")
/**
 * This key holds the whole preset list as one encoded string, which is always decoded and
 * re-encoded in full by the preset methods.
 */
internal val KEY_PRESETS = stringPreferencesKey("hearing_sensitivity_presets")
internal val KEY_SEEDED_DEFAULT_PRESETS = booleanPreferencesKey("hearing_sensitivity_seeded_defaults")
internal val KEY_THEME_MODE = stringPreferencesKey("theme_mode")
internal val KEY_ACCENT_COLOR = longPreferencesKey("accent_color")
internal val KEY_TAB_BAR_POSITION = stringPreferencesKey("tab_bar_position")
internal val KEY_TAB_ORDER = stringPreferencesKey("tab_order")
/**
 * Hidden tab ids are joined with commas. Readers drop blank pieces, and writers remove the key
 * instead of storing an empty set.
 */
internal val KEY_HIDDEN_TABS = stringPreferencesKey("hidden_tabs")
internal val KEY_TITLE_OVERFLOW_MODE = stringPreferencesKey("title_overflow_mode")
internal val KEY_SHOW_REMAINING_TIME = booleanPreferencesKey("show_remaining_time")
internal val KEY_SEEK_ASSIST_ENABLED = booleanPreferencesKey("seek_assist_enabled")
internal val KEY_SEEK_INTERVAL_MS = longPreferencesKey("seek_interval_ms")
internal val KEY_CONFIRM_EXIT = booleanPreferencesKey("confirm_exit")
// アプリをタスク一覧からスワイプして閉じたときに再生を止めるか
internal val KEY_STOP_PLAYBACK_ON_APP_SWIPE_AWAY =
    booleanPreferencesKey("stop_playback_on_app_swipe_away")
/**
 * Folders are joined with a separator other than the comma that the tab keys use, so a folder path
 * that contains commas survives the round trip.
 */
internal val KEY_EXCLUDED_FOLDERS = stringPreferencesKey("excluded_folders")

// 再生速度・ピッチ・イコライザー
internal val KEY_PLAYBACK_SPEED = floatPreferencesKey("playback_speed")
internal val KEY_PLAYBACK_PITCH = floatPreferencesKey("playback_pitch")
internal val KEY_EQUALIZER_ENABLED = booleanPreferencesKey("equalizer_enabled")
/**
 * Band levels are stored as comma-joined integers, and unparsable pieces are dropped on read.
 */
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

/**
 * Each setting gets a stateless observe/set pair over the shared DataStore. An instance holds only
 * the Context, so several instances all see the same data.
 */
class SettingsStore(private val context: Context) {
    // This getter re-reads the delegated property on each access. It resolves to the same instance
    // that the other methods use through context.settingsDataStore.
    private val dataStore: SettingsDataStore get() = context.settingsDataStore
    
    // If a stored name no longer matches a TabBarPosition constant, valueOf throws. runCatching
    // turns that into null, so the reader falls back to BOTTOM and the flow does not fail.
    fun observeTabBarPosition(): Flow<TabBarPosition> = dataStore.data.map { preferences ->
        val value = preferences[KEY_TAB_BAR_POSITION]
        value?.let { runCatching { TabBarPosition.valueOf(it) }.getOrNull() } ?: TabBarPosition.BOTTOM
    }

    // A blank or missing value yields the full ALL_TAB_IDS order.
    fun observeTabOrder(): Flow<List<String>> = dataStore.data.map { preferences ->
        val raw = preferences[KEY_TAB_ORDER]
        if (raw.isNullOrBlank()) {
            ALL_TAB_IDS
        } else {
            // Keep known saved ids in their order, then append any ids not saved yet
            val savedOrder = raw.split(",").filter { it in ALL_TAB_IDS }
            val missing = ALL_TAB_IDS.filterNot { it in savedOrder }
            savedOrder + missing
        }
    }

    // This uses the same tolerant enum decode as the tab bar position. A missing or unrecognized
    // name gives SYSTEM.
    fun observeThemeMode(): Flow<ThemeMode> = dataStore.data.map { preferences ->
        val value = preferences[KEY_THEME_MODE]
        value?.let { runCatching { ThemeMode.valueOf(it) }.getOrNull() } ?: ThemeMode.SYSTEM
    }

    // A missing or unrecognized name falls back to MARQUEE.
    fun observeTitleOverflowMode(): Flow<TitleOverflowMode> = dataStore.data.map { preferences ->
        val value = preferences[KEY_TITLE_OVERFLOW_MODE]
        value?.let { runCatching { TitleOverflowMode.valueOf(it) }.getOrNull() } ?: TitleOverflowMode.MARQUEE
    }

    // Decoding, filtering and re-encoding all happen inside one edit, so a concurrent add is not
    // overwritten. If no entry has the id, the list is written back with the same entries.
    suspend fun removeCustomBackgroundSound(id: String) {
        dataStore.edit { preferences ->
            val raw = preferences[KEY_CUSTOM_BACKGROUND_SOUNDS].orEmpty()
            val updated = decodeCustomSounds(raw).filterNot { it.id == id }
            preferences[KEY_CUSTOM_BACKGROUND_SOUNDS] = encodeCustomSounds(updated)
        }
    }

    /**
     * The default is 15000 ms while the key is absent. Stored values are used as they are, so zero
     * or negative durations pass through.
     */
    fun observeCrossfadeDurationMs(): Flow<Long> = context.settingsDataStore.data.map { prefs ->
        prefs[KEY_CROSSFADE_MS] ?: DEFAULT_CROSSFADE_MS
    }

    suspend fun setCrossfadeDurationMs(ms: Long) {
        context.settingsDataStore.edit { prefs ->
            prefs[KEY_CROSSFADE_MS] = ms
        }
    }

    fun observeLyricsFontSizeSp(): Flow<Int> = context.settingsDataStore.data.map { prefs ->
        prefs[KEY_LYRICS_FONT_SIZE_SP] ?: DEFAULT_LYRICS_FONT_SIZE_SP
    }

    suspend fun setLyricsFontSizeSp(sizeSp: Int) {
        context.settingsDataStore.edit { prefs ->
            prefs[KEY_LYRICS_FONT_SIZE_SP] = sizeSp
        }
    }

    // This delegates to the customBackgroundSounds extension property on the same DataStore.
    fun observeCustomBackgroundSounds(): Flow<List<CustomBackgroundSound>> = dataStore.customBackgroundSounds

    suspend fun addCustomBackgroundSound(name: String, uri: String): CustomBackgroundSound {
        // The id is generated before the edit, so the returned item carries the same id that gets
        // stored.
        val item = CustomBackgroundSound(id = UUID.randomUUID().toString(), name = name, uri = uri)
        context.settingsDataStore.edit { prefs ->
            addCustomBackgroundSound(prefs, item)
        }
        return item
    }

    // This setting defaults to false while the key has never been written.
    fun observeHearingSensitivityModeEnabled(): Flow<Boolean> = context.settingsDataStore.data.map { prefs ->
        prefs[KEY_HEARING_MODE_ENABLED] ?: false
    }

    suspend fun setHearingSensitivityModeEnabled(enabled: Boolean) {
        context.settingsDataStore.edit { prefs ->
            prefs[KEY_HEARING_MODE_ENABLED] = enabled
        }
    }

    /** Null while no preset is active. */
    fun observeActivePresetId(): Flow<String?> = dataStore.activePresetId

    // A null id is passed to setActivePresetIdEdit as it is.
    suspend fun setActivePresetId(id: String?) {
        context.settingsDataStore.edit { prefs ->
            setActivePresetIdEdit(prefs, id)
        }
    }

    // The full list is decoded again on every emission of the store, including changes to
    // unrelated keys.
    fun observePresets(): Flow<List<HearingSensitivityPreset>> = context.settingsDataStore.data.map { prefs ->
        decodePresets(prefs[KEY_PRESETS].orEmpty())
    }

    suspend fun addPreset(
        name: String,
        mode: TransitionMode,
        backgroundSoundSelection: String,
        backgroundVolume: Float,
        transitionDurationMs: Long
    ): HearingSensitivityPreset {
        val preset = HearingSensitivityPreset(
            id = UUID.randomUUID().toString(),
            name = name,
            mode = mode,
            backgroundSoundSelection = backgroundSoundSelection,
            backgroundVolume = backgroundVolume,
            transitionDurationMs = transitionDurationMs
        )
        // The current list is decoded inside the edit, so two adds running at once each append to
        // the list the other has already written.
        context.settingsDataStore.edit { prefs ->
            val current = decodePresets(prefs[KEY_PRESETS].orEmpty())
            prefs[KEY_PRESETS] = encodePresets(current + preset)
        }
        return preset
    }

    // Every entry whose id matches is replaced in place, which keeps the list order. If no id
    // matches, the list is written back with the same entries, so updating a removed preset does
    // not add it again.
    suspend fun updatePreset(preset: HearingSensitivityPreset) {
        context.settingsDataStore.edit { prefs ->
            val updated = decodePresets(prefs[KEY_PRESETS].orEmpty()).map { if (it.id == preset.id) preset else it }
            prefs[KEY_PRESETS] = encodePresets(updated)
        }
    }

    suspend fun removePreset(id: String) {
        context.settingsDataStore.edit { prefs ->
            removePresetEdit(prefs, id)
        }
    }

    // seedDefaultPresetsIfNeededEdit runs inside one edit, so all of its reads and writes are
    // applied as a single transaction.
    suspend fun seedDefaultPresetsIfNeeded() {
        context.settingsDataStore.edit { prefs ->
            seedDefaultPresetsIfNeededEdit(prefs)
        }
    }

    suspend fun setThemeMode(mode: ThemeMode) {
        context.settingsDataStore.edit { prefs ->
            prefs[KEY_THEME_MODE] = mode.name
        }
    }

    // The default accent color is returned until setAccentColor stores a value.
    fun observeAccentColor(): Flow<Long> = context.settingsDataStore.data.map { prefs ->
        prefs[KEY_ACCENT_COLOR] ?: DEFAULT_ACCENT_COLOR
    }

    suspend fun setAccentColor(argb: Long) {
        context.settingsDataStore.edit { prefs ->
            prefs[KEY_ACCENT_COLOR] = argb
        }
    }

    suspend fun setTabBarPosition(position: TabBarPosition) {
        context.settingsDataStore.edit { prefs ->
            prefs[KEY_TAB_BAR_POSITION] = position.name
        }
    }

    // The list is stored as given. observeTabOrder repairs it on read by dropping unknown ids and
    // appending missing ones, so saving a partial order still shows every tab.
    suspend fun setTabOrder(order: List<String>) {
        context.settingsDataStore.edit { prefs ->
            prefs[KEY_TAB_ORDER] = order.joinToString(",")
        }
    }

    // Blank pieces from doubled or trailing commas are dropped. Unlike observeTabOrder, ids not in
    // ALL_TAB_IDS are kept.
    fun observeHiddenTabs(): Flow<Set<String>> = context.settingsDataStore.data.map { prefs ->
        prefs[KEY_HIDDEN_TABS]?.split(',')?.filter { it.isNotBlank() }?.toSet() ?: emptySet()
    }

    // An empty set removes the key, so a later read goes through the null branch and returns
    // emptySet.
    suspend fun setHiddenTabs(hidden: Set<String>) {
        context.settingsDataStore.edit { prefs ->
            if (hidden.isEmpty()) {
                prefs.remove(KEY_HIDDEN_TABS)
            } else {
                prefs[KEY_HIDDEN_TABS] = hidden.joinToString(",")
            }
        }
    }

    suspend fun setTitleOverflowMode(mode: TitleOverflowMode) {
        context.settingsDataStore.edit { prefs ->
            prefs[KEY_TITLE_OVERFLOW_MODE] = mode.name
        }
    }

    fun observeShowRemainingTime(): Flow<Boolean> = context.settingsDataStore.data.map { prefs ->
        prefs[KEY_SHOW_REMAINING_TIME] ?: false
    }

    suspend fun setShowRemainingTime(enabled: Boolean) {
        context.settingsDataStore.edit { prefs ->
            prefs[KEY_SHOW_REMAINING_TIME] = enabled
        }
    }

    // Seek assist defaults to on while the key has never been written.
    fun observeSeekAssistEnabled(): Flow<Boolean> = context.settingsDataStore.data.map { prefs ->
        prefs[KEY_SEEK_ASSIST_ENABLED] ?: true
    }

    suspend fun setSeekAssistEnabled(enabled: Boolean) {
        context.settingsDataStore.edit { prefs ->
            prefs[KEY_SEEK_ASSIST_ENABLED] = enabled
        }
    }

    fun observeSeekIntervalMs(): Flow<Long> = context.settingsDataStore.data.map { prefs ->
        prefs[KEY_SEEK_INTERVAL_MS] ?: DEFAULT_SEEK_INTERVAL_MS
    }

    suspend fun setSeekIntervalMs(ms: Long) {
        context.settingsDataStore.edit { prefs ->
            prefs[KEY_SEEK_INTERVAL_MS] = ms
        }
    }

    // Exit confirmation defaults to on while unset.
    fun observeConfirmExit(): Flow<Boolean> = context.settingsDataStore.data.map { prefs ->
        prefs[KEY_CONFIRM_EXIT] ?: true
    }

    suspend fun setConfirmExit(enabled: Boolean) {
        context.settingsDataStore.edit { prefs ->
            prefs[KEY_CONFIRM_EXIT] = enabled
        }
    }

    // Stopping playback on swipe-away defaults to on while unset.
    fun observeStopPlaybackOnAppSwipeAway(): Flow<Boolean> = context.settingsDataStore.data.map { prefs ->
        prefs[KEY_STOP_PLAYBACK_ON_APP_SWIPE_AWAY] ?: true
    }

    suspend fun setStopPlaybackOnAppSwipeAway(enabled: Boolean) {
        context.settingsDataStore.edit { prefs ->
            prefs[KEY_STOP_PLAYBACK_ON_APP_SWIPE_AWAY] = enabled
        }
    }

    // The split uses the same separator that setExcludedFolders joins with, and blank pieces are
    // dropped.
    fun observeExcludedFolders(): Flow<Set<String>> =
        context.settingsDataStore.data.map { prefs ->
            prefs[KEY_EXCLUDED_FOLDERS]
                ?.split("\u0002")
                ?.filter { it.isNotBlank() }
                ?.toSet()
                ?: emptySet()
        }

    // An empty set removes the key instead of storing an empty joined string.
    suspend fun setExcludedFolders(excluded: Set<String>) {
        context.settingsDataStore.edit { prefs ->
            if (excluded.isEmpty()) {
                prefs.remove(KEY_EXCLUDED_FOLDERS)
            } else {
                prefs[KEY_EXCLUDED_FOLDERS] = excluded.joinToString("\u0002")
            }
        }
    }

    // Speed defaults to 1.0f while unset, and setPlaybackSpeed stores any float without a range
    // check.
    fun observePlaybackSpeed(): Flow<Float> = context.settingsDataStore.data.map { prefs ->
        prefs[KEY_PLAYBACK_SPEED] ?: 1.0f
    }

    suspend fun setPlaybackSpeed(speed: Float) {
        context.settingsDataStore.edit { prefs ->
            prefs[KEY_PLAYBACK_SPEED] = speed
        }
    }

    // Pitch defaults to 1.0f while unset, and setPlaybackPitch stores any float without a range
    // check.
    fun observePlaybackPitch(): Flow<Float> = context.settingsDataStore.data.map { prefs ->
        prefs[KEY_PLAYBACK_PITCH] ?: 1.0f
    }

    suspend fun setPlaybackPitch(pitch: Float) {
        context.settingsDataStore.edit { prefs ->
            prefs[KEY_PLAYBACK_PITCH] = pitch
        }
    }

    // The equalizer defaults to off while unset.
    fun observeEqualizerEnabled(): Flow<Boolean> = context.settingsDataStore.data.map { prefs ->
        prefs[KEY_EQUALIZER_ENABLED] ?: false
    }

    suspend fun setEqualizerEnabled(enabled: Boolean) {
        context.settingsDataStore.edit { prefs ->
            prefs[KEY_EQUALIZER_ENABLED] = enabled
        }
    }

    // Unparsable pieces are skipped instead of failing the read. For example, "3,x,-2" gives [3,
    // -2], so the list can come back shorter than the one that was saved.
    fun observeEqualizerBandLevels(): Flow<List<Int>> = context.settingsDataStore.data.map { prefs ->
        prefs[KEY_EQUALIZER_BAND_LEVELS]
            ?.split(',')
            ?.mapNotNull { it.toIntOrNull() }
            ?: emptyList()
    }

    // An empty list removes the key, so the reader returns emptyList.
    suspend fun setEqualizerBandLevels(levels: List<Int>) {
        context.settingsDataStore.edit { prefs ->
            if (levels.isEmpty()) {
                prefs.remove(KEY_EQUALIZER_BAND_LEVELS)
            } else {
                prefs[KEY_EQUALIZER_BAND_LEVELS] = levels.joinToString(",")
            }
        }
    }

    // Swipe-to-remove in the queue defaults to on while unset.
    fun observeQueueSwipeToRemoveEnabled(): Flow<Boolean> = context.settingsDataStore.data.map { prefs ->
        prefs[KEY_QUEUE_SWIPE_TO_REMOVE_ENABLED] ?: true
    }

    suspend fun setQueueSwipeToRemoveEnabled(enabled: Boolean) {
        context.settingsDataStore.edit { prefs ->
            prefs[KEY_QUEUE_SWIPE_TO_REMOVE_ENABLED] = enabled
        }
    }

    // Player swipe gestures default to on while unset.
    fun observePlayerSwipeGestureEnabled(): Flow<Boolean> = context.settingsDataStore.data.map { prefs ->
        prefs[KEY_PLAYER_SWIPE_GESTURE_ENABLED] ?: true
    }

    suspend fun setPlayerSwipeGestureEnabled(enabled: Boolean) {
        context.settingsDataStore.edit { prefs ->
            prefs[KEY_PLAYER_SWIPE_GESTURE_ENABLED] = enabled
        }
    }

    // File operations default to on while unset.
    fun observeFileOperationsEnabled(): Flow<Boolean> = context.settingsDataStore.data.map { prefs ->
        prefs[KEY_FILE_OPERATIONS_ENABLED] ?: true
    }

    suspend fun setFileOperationsEnabled(enabled: Boolean) {
        context.settingsDataStore.edit { prefs ->
            prefs[KEY_FILE_OPERATIONS_ENABLED] = enabled
        }
    }

    // The pause and resume fade defaults to on while unset.
    fun observePauseResumeFadeEnabled(): Flow<Boolean> = context.settingsDataStore.data.map { prefs ->
        prefs[KEY_PAUSE_RESUME_FADE_ENABLED] ?: true
    }

    suspend fun setPauseResumeFadeEnabled(enabled: Boolean) {
        context.settingsDataStore.edit { prefs ->
            prefs[KEY_PAUSE_RESUME_FADE_ENABLED] = enabled
        }
    }

    // Keeping the screen on for lyrics defaults to on while unset.
    fun observeKeepScreenOnForLyrics(): Flow<Boolean> = context.settingsDataStore.data.map { prefs ->
        prefs[KEY_KEEP_SCREEN_ON_FOR_LYRICS] ?: true
    }

    suspend fun setKeepScreenOnForLyrics(enabled: Boolean) {
        context.settingsDataStore.edit { prefs ->
            prefs[KEY_KEEP_SCREEN_ON_FOR_LYRICS] = enabled
        }
    }

    // A missing name, or one no longer among the SongEndBehavior constants, reads as PLAY_NEXT.
    fun observeSongEndBehavior(): Flow<SongEndBehavior> =
        context.settingsDataStore.data.map { prefs ->
            prefs[KEY_SONG_END_BEHAVIOR]
                ?.let { stored -> runCatching { SongEndBehavior.valueOf(stored) }.getOrNull() }
                ?: SongEndBehavior.PLAY_NEXT
        }

    suspend fun setSongEndBehavior(behavior: SongEndBehavior) {
        context.settingsDataStore.edit { prefs ->
            prefs[KEY_SONG_END_BEHAVIOR] = behavior.name
        }
    }

    // A missing name, or one no longer among the QueueEndBehavior constants, reads as STOP.
    fun observeQueueEndBehavior(): Flow<QueueEndBehavior> =
        context.settingsDataStore.data.map { prefs ->
            prefs[KEY_QUEUE_END_BEHAVIOR]
                ?.let { stored -> runCatching { QueueEndBehavior.valueOf(stored) }.getOrNull() }
                ?: QueueEndBehavior.STOP
        }

    // The constant name is stored, so renaming an enum constant makes existing saved values read
    // back as the default.
    suspend fun setQueueEndBehavior(behavior: QueueEndBehavior) {
        context.settingsDataStore.edit { prefs ->
            prefs[KEY_QUEUE_END_BEHAVIOR] = behavior.name
        }
    }
}
