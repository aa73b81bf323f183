package com.bralevel.crossfadeplayer.data

import android.content.Context
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import java.util.UUID

/**
 * Each setting lives under its own key. Every observe flow falls back to a fixed default while the
 * key is absent. Setters store the value as given, with no clamping or validation.
 */
class SettingsStore(private val context: Context) {

    /**
     * The default is 8000 ms while the key is absent. Stored values are used as they are, so zero
     * or negative durations pass through.
     */
    fun observeCrossfadeDurationMs(): Flow<Long> = context.settingsDataStore.data.map { prefs ->
        prefs[KEY_CROSSFADE_DURATION_MS] ?: 8_000L
    }

    suspend fun setCrossfadeDurationMs(ms: Long) {
        context.settingsDataStore.edit { prefs ->
            prefs[KEY_CROSSFADE_DURATION_MS] = ms
        }
    }

    fun observeLyricsFontSizeSp(): Flow<Int> = context.settingsDataStore.data.map { prefs ->
        prefs[KEY_LYRICS_FONT_SIZE_SP] ?: 23
    }

    suspend fun setLyricsFontSizeSp(sizeSp: Int) {
        context.settingsDataStore.edit { prefs ->
            prefs[KEY_LYRICS_FONT_SIZE_SP] = sizeSp
        }
    }

    fun observeCustomBackgroundSounds(): Flow<List<CustomBackgroundSound>> = context.settingsDataStore.data.map { prefs ->
        val raw = prefs[KEY_CUSTOM_BG_SOUNDS] ?: return@map emptyList()
        // Entries are one per line as id, name and uri joined by tabs. Lines with fewer than three
        // fields are skipped, so a blank or empty stored string yields no sounds. A name or uri
        // that contains a tab or newline would split into the wrong fields.
        raw.split('\n').mapNotNull { line ->
            val parts = line.split('\t')
            if (parts.size < 3) null
            else CustomBackgroundSound(id = parts[0], name = parts[1], uri = parts[2])
        }
    }

    suspend fun addCustomBackgroundSound(name: String, uri: String): CustomBackgroundSound {
        // The id is fixed before the edit, so the returned item matches the stored one.
        val item = CustomBackgroundSound(id = UUID.randomUUID().toString(), name = name, uri = uri)
        context.settingsDataStore.edit { prefs ->
            val existing = prefs[KEY_CUSTOM_BG_SOUNDS]?.split('\n')?.filter { it.isNotBlank() }.orEmpty()
            prefs[KEY_CUSTOM_BG_SOUNDS] = (existing + "${item.id}\t${item.name}\t${item.uri}").joinToString("\n")
        }
        return item
    }

    suspend fun removeCustomBackgroundSound(id: String) {
        context.settingsDataStore.edit { prefs ->
            val existing = prefs[KEY_CUSTOM_BG_SOUNDS]?.split('\n')?.filter { it.isNotBlank() }.orEmpty()
            // Matching on the id plus the tab matches the whole first field only, so an id that is
            // a prefix of another id keeps the longer one. An unknown id leaves the list
            // unchanged.
            val kept = existing.filterNot { line -> line.startsWith("$id\t") }
            // Dropping the key when nothing is left sends the observer down its null path to an
            // empty list.
            if (kept.isEmpty()) prefs.remove(KEY_CUSTOM_BG_SOUNDS) else prefs[KEY_CUSTOM_BG_SOUNDS] = kept.joinToString("\n")
        }
    }

    fun observeHearingSensitivityModeEnabled(): Flow<Boolean> = context.settingsDataStore.data.map { prefs ->
        prefs[KEY_HEARING_SENSITIVITY_MODE_ENABLED] ?: false
    }

    suspend fun setHearingSensitivityModeEnabled(enabled: Boolean) {
        context.settingsDataStore.edit { prefs ->
            prefs[KEY_HEARING_SENSITIVITY_MODE_ENABLED] = enabled
        }
    }

    fun observeActivePresetId(): Flow<String> = context.settingsDataStore.data.map { prefs ->
        prefs[KEY_ACTIVE_PRESET_ID] ?: "off"
    }

    suspend fun setActivePresetId(id: String) {
        context.settingsDataStore.edit { prefs ->
            prefs[KEY_ACTIVE_PRESET_ID] = id
        }
    }

    fun observePresets(): Flow<List<HearingSensitivityPreset>> = context.settingsDataStore.data.map { prefs ->
        decodePresets(prefs[KEY_HEARING_PRESETS])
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
        context.settingsDataStore.edit { prefs ->
            val current = decodePresets(prefs[KEY_HEARING_PRESETS])
            prefs[KEY_HEARING_PRESETS] = encodePresets(current + preset)
        }
        return preset
    }

    suspend fun updatePreset(preset: HearingSensitivityPreset) {
        context.settingsDataStore.edit { prefs ->
            val updated = decodePresets(prefs[KEY_HEARING_PRESETS]).map { if (it.id == preset.id) preset else it }
            prefs[KEY_HEARING_PRESETS] = encodePresets(updated)
        }
    }

    suspend fun removePreset(id: String) {
        context.settingsDataStore.edit { prefs ->
            val filtered = decodePresets(prefs[KEY_HEARING_PRESETS]).filterNot { it.id == id }
            // Removing the last preset clears the key. If decodePresets yields an empty list for a
            // missing key, the next seedDefaultPresetsIfNeeded writes the defaults again.
            if (filtered.isEmpty()) {
                prefs.remove(KEY_HEARING_PRESETS)
            } else {
                prefs[KEY_HEARING_PRESETS] = encodePresets(filtered)
            }
        }
    }

    suspend fun seedDefaultPresetsIfNeeded() {
        context.settingsDataStore.edit { prefs ->
            val current = decodePresets(prefs[KEY_HEARING_PRESETS])
            // Seeding happens only when no presets decode. The defaults use fixed ids, so seeding
            // again reuses "preset_1" to "preset_3".
            if (current.isEmpty()) {
                val defaults = listOf(
                    HearingSensitivityPreset(
                        id = "preset_1",
                        name = "Preset 1",
                        mode = TransitionMode.GENTLE_VOLUME,
                        backgroundSoundSelection = BACKGROUND_SOUND_RAIN,
                        backgroundVolume = 0.45f,
                        transitionDurationMs = 2500L
                    ),
                    HearingSensitivityPreset(
                        id = "preset_2",
                        name = "Preset 2",
                        mode = TransitionMode.PICTURE_VOLUME,
                        backgroundSoundSelection = BACKGROUND_SOUND_BLACK_NOISE,
                        backgroundVolume = 0.55f,
                        transitionDurationMs = 2200L
                    ),
                    HearingSensitivityPreset(
                        id = "preset_3",
                        name = "Preset 3",
                        mode = TransitionMode.SOLID_GRADIENT,
                        backgroundSoundSelection = BACKGROUND_SOUND_RAIN,
                        backgroundVolume = 0.4f,
                        transitionDurationMs = 2500L
                    )
                )
                prefs[KEY_HEARING_PRESETS] = encodePresets(defaults)
            }
        }
    }

    fun observeThemeMode(): Flow<ThemeMode> = context.settingsDataStore.data.map { prefs ->
        prefs[KEY_THEME_MODE]?.let { runCatching { ThemeMode.valueOf(it) }.getOrNull() } ?: ThemeMode.SYSTEM
    }

    suspend fun setThemeMode(mode: ThemeMode) {
        // The constant's name is what is persisted. Renaming a constant makes earlier stored
        // values fall back to the default.
        context.settingsDataStore.edit { prefs ->
            prefs[KEY_THEME_MODE] = mode.name
        }
    }

    fun observeAccentColor(): Flow<Long> = context.settingsDataStore.data.map { prefs ->
        prefs[KEY_ACCENT_COLOR] ?: 0xFF6750A4
    }

    suspend fun setAccentColor(argb: Long) {
        context.settingsDataStore.edit { prefs ->
            prefs[KEY_ACCENT_COLOR] = argb
        }
    }

    fun observeTabBarPosition(): Flow<TabBarPosition> = context.settingsDataStore.data.map { prefs ->
        prefs[KEY_TAB_BAR_POSITION]?.let { runCatching { TabBarPosition.valueOf(it) }.getOrNull() } ?: TabBarPosition.BOTTOM
    }

    suspend fun setTabBarPosition(position: TabBarPosition) {
        context.settingsDataStore.edit { prefs ->
            prefs[KEY_TAB_BAR_POSITION] = position.name
        }
    }

    fun observeTabOrder(): Flow<List<String>> = context.settingsDataStore.data.map { prefs ->
        prefs[KEY_TAB_ORDER]?.split('\n')?.filter { it.isNotBlank() }
            ?: listOf("songs", "albums", "artists", "playlists", "queue")
    }

    suspend fun setTabOrder(order: List<String>) {
        context.settingsDataStore.edit { prefs ->
            prefs[KEY_TAB_ORDER] = order.joinToString("\n")
        }
    }

    fun observeHiddenTabs(): Flow<Set<String>> = context.settingsDataStore.data.map { prefs ->
        prefs[KEY_HIDDEN_TABS]?.split('\n')?.filter { it.isNotBlank() }?.toSet() ?: emptySet()
    }

    suspend fun setHiddenTabs(hidden: Set<String>) {
        context.settingsDataStore.edit { prefs ->
            if (hidden.isEmpty()) {
                prefs.remove(KEY_HIDDEN_TABS)
            } else {
                prefs[KEY_HIDDEN_TABS] = hidden.joinToString("\n")
            }
        }
    }

    fun observeTitleOverflowMode(): Flow<TitleOverflowMode> = context.settingsDataStore.data.map { prefs ->
        prefs[KEY_TITLE_OVERFLOW_MODE]?.let { runCatching { TitleOverflowMode.valueOf(it) }.getOrNull() } ?: TitleOverflowMode.MARQUEE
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

    fun observeSeekAssistEnabled(): Flow<Boolean> = context.settingsDataStore.data.map { prefs ->
        prefs[KEY_SEEK_ASSIST_ENABLED] ?: false
    }

    suspend fun setSeekAssistEnabled(enabled: Boolean) {
        context.settingsDataStore.edit { prefs ->
            prefs[KEY_SEEK_ASSIST_ENABLED] = enabled
        }
    }

    fun observeSeekIntervalMs(): Flow<Long> = context.settingsDataStore.data.map { prefs ->
        prefs[KEY_SEEK_INTERVAL_MS] ?: 5_000L
    }

    suspend fun setSeekIntervalMs(ms: Long) {
        context.settingsDataStore.edit { prefs ->
            prefs[KEY_SEEK_INTERVAL_MS] = ms
        }
    }

    fun observeConfirmExit(): Flow<Boolean> = context.settingsDataStore.data.map { prefs ->
        prefs[KEY_CONFIRM_EXIT] ?: true
    }

    suspend fun setConfirmExit(enabled: Boolean) {
        context.settingsDataStore.edit { prefs ->
            prefs[KEY_CONFIRM_EXIT] = enabled
        }
    }

    fun observeStopPlaybackOnAppSwipeAway(): Flow<Boolean> = context.settingsDataStore.data.map { prefs ->
        prefs[KEY_STOP_PLAYBACK_ON_APP_SWIPE_AWAY] ?: true
    }

    suspend fun setStopPlaybackOnAppSwipeAway(enabled: Boolean) {
        context.settingsDataStore.edit { prefs ->
            prefs[KEY_STOP_PLAYBACK_ON_APP_SWIPE_AWAY] = enabled
        }
    }

    fun observeExcludedFolders(): Flow<Set<String>> =
        context.settingsDataStore.data.map { prefs ->
            prefs[KEY_EXCLUDED_FOLDERS]
                ?.split('\n')
                ?.filter { it.isNotBlank() }
                ?.toSet()
                ?: emptySet()
        }

    suspend fun setExcludedFolders(excluded: Set<String>) {
        context.settingsDataStore.edit { prefs ->
            if (excluded.isEmpty()) {
                prefs.remove(KEY_EXCLUDED_FOLDERS)
            } else {
                prefs[KEY_EXCLUDED_FOLDERS] = excluded.joinToString("\n")
            }
        }
    }

    fun observePlaybackSpeed(): Flow<Float> = context.settingsDataStore.data.map { prefs ->
        prefs[KEY_PLAYBACK_SPEED] ?: 1.0f
    }

    suspend fun setPlaybackSpeed(speed: Float) {
        context.settingsDataStore.edit { prefs ->
            prefs[KEY_PLAYBACK_SPEED] = speed
        }
    }

    fun observePlaybackPitch(): Flow<Float> = context.settingsDataStore.data.map { prefs ->
        prefs[KEY_PLAYBACK_PITCH] ?: 1.0f
    }

    suspend fun setPlaybackPitch(pitch: Float) {
        context.settingsDataStore.edit { prefs ->
            prefs[KEY_PLAYBACK_PITCH] = pitch
        }
    }

    fun observeEqualizerEnabled(): Flow<Boolean> = context.settingsDataStore.data.map { prefs ->
        prefs[KEY_EQUALIZER_ENABLED] ?: false
    }

    suspend fun setEqualizerEnabled(enabled: Boolean) {
        context.settingsDataStore.edit { prefs ->
            prefs[KEY_EQUALIZER_ENABLED] = enabled
        }
    }

    fun observeEqualizerBandLevels(): Flow<List<Int>> = context.settingsDataStore.data.map { prefs ->
        prefs[KEY_EQUALIZER_BAND_LEVELS]
            ?.split(',')
            ?.mapNotNull { it.toIntOrNull() }
            ?: emptyList()
    }

    suspend fun setEqualizerBandLevels(levels: List<Int>) {
        context.settingsDataStore.edit { prefs ->
            if (levels.isEmpty()) {
                prefs.remove(KEY_EQUALIZER_BAND_LEVELS)
            } else {
                prefs[KEY_EQUALIZER_BAND_LEVELS] = levels.joinToString(",")
            }
        }
    }

    fun observeQueueSwipeToRemoveEnabled(): Flow<Boolean> = context.settingsDataStore.data.map { prefs ->
        prefs[KEY_QUEUE_SWIPE_TO_REMOVE_ENABLED] ?: true
    }

    suspend fun setQueueSwipeToRemoveEnabled(enabled: Boolean) {
        context.settingsDataStore.edit { prefs ->
            prefs[KEY_QUEUE_SWIPE_TO_REMOVE_ENABLED] = enabled
        }
    }

    fun observePlayerSwipeGestureEnabled(): Flow<Boolean> = context.settingsDataStore.data.map { prefs ->
        prefs[KEY_PLAYER_SWIPE_GESTURE_ENABLED] ?: true
    }

    suspend fun setPlayerSwipeGestureEnabled(enabled: Boolean) {
        context.settingsDataStore.edit { prefs ->
            prefs[KEY_PLAYER_SWIPE_GESTURE_ENABLED] = enabled
        }
    }

    fun observeFileOperationsEnabled(): Flow<Boolean> = context.settingsDataStore.data.map { prefs ->
        prefs[KEY_FILE_OPERATIONS_ENABLED] ?: false
    }

    suspend fun setFileOperationsEnabled(enabled: Boolean) {
        context.settingsDataStore.edit { prefs ->
            prefs[KEY_FILE_OPERATIONS_ENABLED] = enabled
        }
    }

    fun observePauseResumeFadeEnabled(): Flow<Boolean> = context.settingsDataStore.data.map { prefs ->
        prefs[KEY_PAUSE_RESUME_FADE_ENABLED] ?: false
    }

    suspend fun setPauseResumeFadeEnabled(enabled: Boolean) {
        context.settingsDataStore.edit { prefs ->
            prefs[KEY_PAUSE_RESUME_FADE_ENABLED] = enabled
        }
    }

    fun observeKeepScreenOnForLyrics(): Flow<Boolean> = context.settingsDataStore.data.map { prefs ->
        prefs[KEY_KEEP_SCREEN_ON_FOR_LYRICS] ?: false
    }

    suspend fun setKeepScreenOnForLyrics(enabled: Boolean) {
        context.settingsDataStore.edit { prefs ->
            prefs[KEY_KEEP_SCREEN_ON_FOR_LYRICS] = enabled
        }
    }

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

    fun observeQueueEndBehavior(): Flow<QueueEndBehavior> =
        context.settingsDataStore.data.map { prefs ->
            prefs[KEY_QUEUE_END_BEHAVIOR]
                ?.let { stored -> runCatching { QueueEndBehavior.valueOf(stored) }.getOrNull() }
                ?: QueueEndBehavior.STOP
        }

    suspend fun setQueueEndBehavior(behavior: QueueEndBehavior) {
        context.settingsDataStore.edit { prefs ->
            prefs[KEY_QUEUE_END_BEHAVIOR] = behavior.name
        }
    }
}
