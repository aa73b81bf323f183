/*
 * Holds the library's song list, the picked folders and many persisted playback, display and
 * gesture settings as StateFlows. Each flow is collected eagerly from the repository or its
 * settings store into viewModelScope, and shows a fixed default until the store first emits. Every
 * setter launches a coroutine that writes to the store and returns nothing. The new value reaches
 * the UI only when the store's observed flow emits again. addFolder, rescanAll and includeFolder
 * share one scanning flag, which each sets before its work and clears in a finally block.
 */
package com.bralevel.crossfadeplayer.ui.library

import android.app.Application
import android.content.Context
import android.net.Uri

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import com.bralevel.crossfadeplayer.CrossfadePlayerApp
import com.bralevel.crossfadeplayer.data.ALL_TAB_IDS
import com.bralevel.crossfadeplayer.data.CustomBackgroundSound
import com.bralevel.crossfadeplayer.data.DEFAULT_ACCENT_COLOR
import com.bralevel.crossfadeplayer.data.DEFAULT_CROSSFADE_MS
import com.bralevel.crossfadeplayer.data.DEFAULT_LYRICS_FONT_SIZE_SP
import com.bralevel.crossfadeplayer.data.DEFAULT_SEEK_INTERVAL_MS
import com.bralevel.crossfadeplayer.data.HearingSensitivityPreset
import com.bralevel.crossfadeplayer.data.QueueEndBehavior
import com.bralevel.crossfadeplayer.data.Song
import com.bralevel.crossfadeplayer.data.SongEndBehavior
import com.bralevel.crossfadeplayer.data.TabBarPosition
import com.bralevel.crossfadeplayer.data.ThemeMode
import com.bralevel.crossfadeplayer.data.TitleOverflowMode
import com.bralevel.crossfadeplayer.data.TransitionMode

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn

/**
 * The Application passed in is cast to CrossfadePlayerApp. Construction throws ClassCastException
 * if the app runs under any other Application class.
 */
class LibraryViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Declared before the init block and every flow property, because Kotlin runs initializers in
     * textual order and all of them read repository.
     */
    internal val repository = (application as CrossfadePlayerApp).repository

    /**
     * Seeding runs in its own coroutine, so construction does not wait for it. Until it finishes
     * and the store re-emits, presets may still hold its initial empty list.
     */
    init {
        viewModelScope.launch {
            repository.settingsStore.seedDefaultPresetsIfNeeded()
        }
    }

    /**
     * SharingStarted.Eagerly starts collection at construction and keeps it running until
     * viewModelScope is cancelled. Because of this, songs.value stays current even while no screen
     * is subscribed.
     */
    val songs: StateFlow<List<Song>> = repository.observeSongs()
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /**
     * Folder URIs are kept as strings. removeFolder and addFolder turn them back into Uri with
     * Uri.parse.
     */
    val folderUris: StateFlow<Set<String>> = repository.folderStore.observeFolderUris()
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptySet())

    /**
     * Until the store emits, readers see DEFAULT_CROSSFADE_MS rather than the saved duration.
     */
    val crossfadeDurationMs: StateFlow<Long> = repository.settingsStore.observeCrossfadeDurationMs()
        .stateIn(viewModelScope, SharingStarted.Eagerly, DEFAULT_CROSSFADE_MS)

    val lyricsFontSizeSp: StateFlow<Int> = repository.settingsStore.observeLyricsFontSizeSp()
        .stateIn(viewModelScope, SharingStarted.Eagerly, DEFAULT_LYRICS_FONT_SIZE_SP)

    /** User-imported custom background sounds. */
    val customBackgroundSounds: StateFlow<List<CustomBackgroundSound>> =
        repository.settingsStore.observeCustomBackgroundSounds()
            .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** Whether Hearing Sensitivity Mode is master-enabled. */
    val hearingSensitivityModeEnabled: StateFlow<Boolean> =
        repository.settingsStore.observeHearingSensitivityModeEnabled()
            .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /** The ID of the currently active preset, or null if none is selected. */
    val activePresetId: StateFlow<String?> =
        repository.settingsStore.observeActivePresetId()
            .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /** User-defined presets (persisted; default presets are seeded if needed). */
    val presets: StateFlow<List<HearingSensitivityPreset>> =
        repository.settingsStore.observePresets()
            .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /**
     * Only this class writes the scanning flag. addFolder, rescanAll and includeFolder set it to
     * true before their work and back to false in finally, so a thrown error or a cancelled scope
     * cannot leave it stuck at true.
     */
    private val _isScanning = MutableStateFlow(false)
    /**
     * Exposed with the read-only StateFlow type so that UI code can observe it but not assign it.
     */
    val isScanning: StateFlow<Boolean> = _isScanning

    /**
     * Fire-and-forget: the caller gets no completion signal. crossfadeDurationMs shows the new
     * value only after the store re-emits it.
     */
    fun setCrossfadeDurationMs(ms: Long) {
        viewModelScope.launch { repository.settingsStore.setCrossfadeDurationMs(ms) }
    }

    fun setLyricsFontSizeSp(sizeSp: Int) {
        viewModelScope.launch { repository.settingsStore.setLyricsFontSizeSp(sizeSp) }
    }

    fun addCustomBackgroundSound(name: String, uri: String) {
        viewModelScope.launch { repository.settingsStore.addCustomBackgroundSound(name, uri) }
    }

    fun removeCustomBackgroundSound(id: String) {
        viewModelScope.launch { repository.settingsStore.removeCustomBackgroundSound(id) }
    }

    fun setHearingSensitivityModeEnabled(enabled: Boolean) {
        viewModelScope.launch { repository.settingsStore.setHearingSensitivityModeEnabled(enabled) }
    }

    /**
     * Passing null clears the selection. activePresetId then emits null, and addPreset treats that
     * as "no active preset".
     */
    fun setActivePresetId(id: String?) {
        viewModelScope.launch { repository.settingsStore.setActivePresetId(id) }
    }

    /**
     * The preset is stored first. Afterwards the cached activePresetId is checked, and the new
     * preset becomes active only if nothing is selected yet. Example: with activePresetId null,
     * adding a preset named "Night" stores it and then sets the active ID to the ID the store
     * returned. If a preset is already active, the selection stays as it was.
     */
    fun addPreset(
        name: String,
        mode: TransitionMode,
        backgroundSoundSelection: String,
        backgroundVolume: Float,
        transitionDurationMs: Long,
    ) {
        viewModelScope.launch {
            // The store's addPreset returns the created preset. Its id is the only part used here,
            // for the auto-select below.
            val preset = repository.settingsStore.addPreset(
                name = name,
                mode = mode,
                backgroundSoundSelection = backgroundSoundSelection,
                backgroundVolume = backgroundVolume,
                transitionDurationMs = transitionDurationMs,
            )
            // If no active preset is set yet, auto-select the new one.
            if (activePresetId.value == null) {
                // Runs only in the null case. The check reads the eagerly collected snapshot, not
                // the store itself.
                repository.settingsStore.setActivePresetId(preset.id)
            }
        }
    }

    fun updatePreset(preset: HearingSensitivityPreset) {
        viewModelScope.launch { repository.settingsStore.updatePreset(preset) }
    }

    fun removePreset(id: String) {
        viewModelScope.launch { repository.settingsStore.removePreset(id) }
    }

    /**
     * Uri.parse is applied to the stored string form. The scanning flag stays true for the whole
     * add-and-scan call.
     */
    fun addFolder(uriString: String) {
        viewModelScope.launch {
            _isScanning.value = true
            try {
                repository.addFolderAndScan(Uri.parse(uriString))
            } finally {
                _isScanning.value = false
            }
        }
    }

    /**
     * Unlike addFolder, removal does not touch the scanning flag.
     */
    fun removeFolder(uriString: String) {
        viewModelScope.launch {
            repository.removeFolder(Uri.parse(uriString))
        }
    }

    /**
     * Rescans every folder the store currently holds, with the scanning flag raised for the
     * duration.
     */
    fun rescanAll() {
        viewModelScope.launch {
            _isScanning.value = true
            try {
                // first() reads the store directly instead of folderUris.value. The eager
                // StateFlow may still hold its initial empty set right after construction, and
                // reading the store avoids that.
                val folders = repository.folderStore.observeFolderUris().first()
                repository.rescanAllFolders(folders)
            } finally {
                _isScanning.value = false
            }
        }
    }

    /** Resets all scanned library data through the repository. */
    fun resetScan() {
        // Delegates entirely to the repository and does not raise the scanning flag.
        viewModelScope.launch {
            repository.resetAll()
        }
    }

    /** Toggles the [Song.isFavorite] flag for [song]. */
    fun toggleFavorite(song: Song) {
        // The new state is computed from the Song passed in. Example: a song with isFavorite false
        // is written as true. If the caller's Song is stale, the written value is the inverse of
        // that stale flag.
        viewModelScope.launch {
            repository.setFavorite(song.uri, !song.isFavorite)
        }
    }

    /** Records that [uri] was played. */
    fun recordSongPlayed(uri: String) {
        viewModelScope.launch {
            repository.recordSongPlayed(uri)
        }
    }

    /**
     * Deletes the file that backs [song] and invokes [onDone] with the
     * success flag.
     */
    fun deleteSongFile(context: Context, song: Song, onDone: (Boolean) -> Unit) {
        // The work runs in viewModelScope. The context and onDone are kept until
        // deleteSongFileAndEntry finishes, or until the scope is cancelled, in which case onDone
        // may never run.
        viewModelScope.launch {
            deleteSongFileAndEntry(context, song, onDone)
        }
    }

    /**
     * Renames the file backing [song] to [newName] and invokes [onDone]
     * with the success flag.
     */
    fun renameSongFile(
        context: Context,
        song: Song,
        newName: String,
        onDone: (Boolean) -> Unit,
    ) {
        // Same pattern as deleteSongFile: renameSongFileAndRescan receives the callback and
        // reports the result through it.
        viewModelScope.launch {
            renameSongFileAndRescan(context, song, newName, onDone)
        }
    }

    /**
     * ThemeMode.SYSTEM is shown until the stored mode arrives.
     */
    val themeMode: StateFlow<ThemeMode> =
        repository.settingsStore.observeThemeMode()
            .stateIn(viewModelScope, SharingStarted.Eagerly, ThemeMode.SYSTEM)

    /** Persists the user's chosen [ThemeMode]. */
    fun setThemeMode(mode: ThemeMode) {
        viewModelScope.launch {
            repository.settingsStore.setThemeMode(mode)
        }
    }

    /**
     * A Long is used because an opaque ARGB value can exceed Int's range. For example, 0xFF00FF00
     * is 4278255360, which is above Int.MAX_VALUE (2147483647).
     */
    val accentColor: StateFlow<Long> =
        repository.settingsStore.observeAccentColor()
            .stateIn(viewModelScope, SharingStarted.Eagerly, DEFAULT_ACCENT_COLOR)

    /** Persists a custom accent color in 0xAARRGGBB form. */
    fun setAccentColor(argb: Long) {
        viewModelScope.launch {
            repository.settingsStore.setAccentColor(argb)
        }
    }

    val tabBarPosition: StateFlow<TabBarPosition> =
        repository.settingsStore.observeTabBarPosition()
            .stateIn(viewModelScope, SharingStarted.Eagerly, TabBarPosition.BOTTOM)

    /** Persists where the tab bar is anchored. */
    fun setTabBarPosition(position: TabBarPosition) {
        viewModelScope.launch {
            repository.settingsStore.setTabBarPosition(position)
        }
    }

    /**
     * The default is ALL_TAB_IDS, so every tab ID appears in the order until the stored order
     * arrives.
     */
    val tabOrder: StateFlow<List<String>> =
        repository.settingsStore.observeTabOrder()
            .stateIn(viewModelScope, SharingStarted.Eagerly, ALL_TAB_IDS)

    /** Persists the order of the tabs. */
    fun setTabOrder(order: List<String>) {
        viewModelScope.launch {
            repository.settingsStore.setTabOrder(order)
        }
    }

    /**
     * Until the store emits, the set is empty, so no tab is hidden.
     */
    val hiddenTabs: StateFlow<Set<String>> =
        repository.settingsStore.observeHiddenTabs()
            .stateIn(viewModelScope, SharingStarted.Eagerly, emptySet())

    /** Persists which tabs are hidden by the user. */
    fun setHiddenTabs(hidden: Set<String>) {
        viewModelScope.launch {
            repository.settingsStore.setHiddenTabs(hidden)
        }
    }

    /**
     * MARQUEE is the initial value before the stored mode is read.
     */
    val titleOverflowMode: StateFlow<TitleOverflowMode> =
        repository.settingsStore.observeTitleOverflowMode()
            .stateIn(viewModelScope, SharingStarted.Eagerly, TitleOverflowMode.MARQUEE)

    /** Persists how titles that don't fit are displayed. */
    fun setTitleOverflowMode(mode: TitleOverflowMode) {
        viewModelScope.launch {
            repository.settingsStore.setTitleOverflowMode(mode)
        }
    }

    /**
     * Starts as false: total duration is shown until the store says otherwise.
     */
    val showRemainingTime: StateFlow<Boolean> =
        repository.settingsStore.observeShowRemainingTime()
            .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /**
     * Persists whether the player time display shows remaining time
     * instead of total duration.
     */
    fun setShowRemainingTime(enabled: Boolean) {
        viewModelScope.launch {
            repository.settingsStore.setShowRemainingTime(enabled)
        }
    }

    /**
     * Starts as true until the stored value arrives.
     */
    val seekAssistEnabled: StateFlow<Boolean> =
        repository.settingsStore.observeSeekAssistEnabled()
            .stateIn(viewModelScope, SharingStarted.Eagerly, true)

    /** Toggles the seek-assist setting. */
    fun setSeekAssistEnabled(enabled: Boolean) {
        viewModelScope.launch {
            repository.settingsStore.setSeekAssistEnabled(enabled)
        }
    }

    /**
     * DEFAULT_SEEK_INTERVAL_MS is used until the stored interval is read.
     */
    val seekIntervalMs: StateFlow<Long> =
        repository.settingsStore.observeSeekIntervalMs()
            .stateIn(viewModelScope, SharingStarted.Eagerly, DEFAULT_SEEK_INTERVAL_MS)

    /** Sets the seek jump interval in milliseconds. */
    fun setSeekIntervalMs(ms: Long) {
        viewModelScope.launch {
            repository.settingsStore.setSeekIntervalMs(ms)
        }
    }

    /**
     * Starts as true, so the exit confirmation is on by default.
     */
    val confirmExit: StateFlow<Boolean> =
        repository.settingsStore.observeConfirmExit()
            .stateIn(viewModelScope, SharingStarted.Eagerly, true)

    /** Toggles the exit confirmation. */
    fun setConfirmExit(enabled: Boolean) {
        viewModelScope.launch {
            repository.settingsStore.setConfirmExit(enabled)
        }
    }

    /**
     * Starts as true until the stored value arrives.
     */
    val stopPlaybackOnAppSwipeAway: StateFlow<Boolean> =
        repository.settingsStore.observeStopPlaybackOnAppSwipeAway()
            .stateIn(viewModelScope, SharingStarted.Eagerly, true)

    /** Toggles whether swiping the app away should stop playback. */
    fun setStopPlaybackOnAppSwipeAway(enabled: Boolean) {
        viewModelScope.launch {
            repository.settingsStore.setStopPlaybackOnAppSwipeAway(enabled)
        }
    }

    /** Reactive set of category paths the user has excluded from playback. */
    val excludedFolders: StateFlow<Set<String>> =
        repository.settingsStore.observeExcludedFolders()
            .stateIn(viewModelScope, SharingStarted.Eagerly, emptySet())

    /** Excludes [categoryPath] (Song.categoryPath) from playback. */
    fun excludeFolder(categoryPath: String) {
        // Excluding only writes the exclusion. No rescan runs and the scanning flag is not
        // touched, in contrast to includeFolder.
        viewModelScope.launch {
            repository.excludeFolder(categoryPath)
        }
    }

    /**
     * Re-allows playback for [categoryPath] and re-scans every user-picked
     * folder so songs from the newly-included branch reappear.
     */
    fun includeFolder(categoryPath: String) {
        // The order matters. The exclusion is cleared first and the folder rescan runs afterwards,
        // so the scan happens with the path already re-allowed. The scanning flag covers both
        // steps.
        viewModelScope.launch {
            _isScanning.value = true
            try {
                repository.includeFolder(categoryPath)
                // Re-scan during re-include so the folder's contents come back.
                val folders = repository.folderStore.observeFolderUris().first()
                repository.rescanAllFolders(folders)
            } finally {
                _isScanning.value = false
            }
        }
    }

    /**
     * 1.0f is the starting multiplier until the stored speed is read.
     */
    val playbackSpeed: StateFlow<Float> =
        repository.settingsStore.observePlaybackSpeed()
            .stateIn(viewModelScope, SharingStarted.Eagerly, 1.0f)

    /** Persists the player's global speed multiplier. */
    fun setPlaybackSpeed(speed: Float) {
        viewModelScope.launch {
            repository.settingsStore.setPlaybackSpeed(speed)
        }
    }

    /**
     * 1.0f is the starting pitch until the stored pitch is read.
     */
    val playbackPitch: StateFlow<Float> =
        repository.settingsStore.observePlaybackPitch()
            .stateIn(viewModelScope, SharingStarted.Eagerly, 1.0f)

    /** Persists the player's global pitch shift. */
    fun setPlaybackPitch(pitch: Float) {
        viewModelScope.launch {
            repository.settingsStore.setPlaybackPitch(pitch)
        }
    }

    /**
     * Starts as false, so the equalizer is off until the store emits.
     */
    val equalizerEnabled: StateFlow<Boolean> =
        repository.settingsStore.observeEqualizerEnabled()
            .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /** Persists whether the player equalizer is on or off. */
    fun setEqualizerEnabled(enabled: Boolean) {
        viewModelScope.launch {
            repository.settingsStore.setEqualizerEnabled(enabled)
        }
    }

    /**
     * The initial value is an empty list, so readers must handle having no band levels before the
     * store emits.
     */
    val equalizerBandLevels: StateFlow<List<Int>> =
        repository.settingsStore.observeEqualizerBandLevels()
            .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** Persists the per-band equalizer levels. */
    fun setEqualizerBandLevels(levels: List<Int>) {
        viewModelScope.launch {
            repository.settingsStore.setEqualizerBandLevels(levels)
        }
    }

    /**
     * Starts as true until the stored value arrives.
     */
    val queueSwipeToRemoveEnabled: StateFlow<Boolean> =
        repository.settingsStore.observeQueueSwipeToRemoveEnabled()
            .stateIn(viewModelScope, SharingStarted.Eagerly, true)

    /** Toggles the swipe-to-remove gesture in the queue. */
    fun setQueueSwipeToRemoveEnabled(enabled: Boolean) {
        viewModelScope.launch {
            repository.settingsStore.setQueueSwipeToRemoveEnabled(enabled)
        }
    }

    /**
     * Starts as true until the stored value arrives.
     */
    val playerSwipeGestureEnabled: StateFlow<Boolean> =
        repository.settingsStore.observePlayerSwipeGestureEnabled()
            .stateIn(viewModelScope, SharingStarted.Eagerly, true)

    /** Toggles the swipe gestures in the player. */
    fun setPlayerSwipeGestureEnabled(enabled: Boolean) {
        viewModelScope.launch {
            repository.settingsStore.setPlayerSwipeGestureEnabled(enabled)
        }
    }

    /**
     * Starts as true until the stored value arrives.
     */
    val fileOperationsEnabled: StateFlow<Boolean> =
        repository.settingsStore.observeFileOperationsEnabled()
            .stateIn(viewModelScope, SharingStarted.Eagerly, true)

    /** Toggles the file operation features. */
    fun setFileOperationsEnabled(enabled: Boolean) {
        viewModelScope.launch {
            repository.settingsStore.setFileOperationsEnabled(enabled)
        }
    }

    /**
     * Starts as true until the stored value arrives.
     */
    val pauseResumeFadeEnabled: StateFlow<Boolean> =
        repository.settingsStore.observePauseResumeFadeEnabled()
            .stateIn(viewModelScope, SharingStarted.Eagerly, true)

    /** Toggles whether a volume fade is applied when the user pauses/resumes playback. */
    fun setPauseResumeFadeEnabled(enabled: Boolean) {
        viewModelScope.launch {
            repository.settingsStore.setPauseResumeFadeEnabled(enabled)
        }
    }

    /**
     * Starts as true until the stored value arrives.
     */
    val keepScreenOnForLyrics: StateFlow<Boolean> =
        repository.settingsStore.observeKeepScreenOnForLyrics()
            .stateIn(viewModelScope, SharingStarted.Eagerly, true)

    /** Toggles whether the screen stays on while the lyrics page is visible. */
    fun setKeepScreenOnForLyrics(enabled: Boolean) {
        viewModelScope.launch {
            repository.settingsStore.setKeepScreenOnForLyrics(enabled)
        }
    }

    /**
     * PLAY_NEXT is the initial behavior before the stored one is read.
     */
    val songEndBehavior: StateFlow<SongEndBehavior> =
        repository.settingsStore.observeSongEndBehavior()
            .stateIn(viewModelScope, SharingStarted.Eagerly, SongEndBehavior.PLAY_NEXT)

    /** Persists what happens when a song finishes playing. */
    fun setSongEndBehavior(behavior: SongEndBehavior) {
        viewModelScope.launch {
            repository.settingsStore.setSongEndBehavior(behavior)
        }
    }

    /**
     * STOP is the initial behavior before the stored one is read.
     */
    val queueEndBehavior: StateFlow<QueueEndBehavior> =
        repository.settingsStore.observeQueueEndBehavior()
            .stateIn(viewModelScope, SharingStarted.Eagerly, QueueEndBehavior.STOP)

    /** Persists what happens when the queue reaches its end. */
    fun setQueueEndBehavior(behavior: QueueEndBehavior) {
        viewModelScope.launch {
            repository.settingsStore.setQueueEndBehavior(behavior)
        }
    }
}
