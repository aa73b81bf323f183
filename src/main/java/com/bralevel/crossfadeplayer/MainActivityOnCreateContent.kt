/*
 * Builds the main activity's whole Compose screen. It collects the view models' state flows and
 * keeps the playback controller, its latest CrossfadeState and the sleep-timer end time as
 * remembered state. Effects keyed on the binder, the controller, the effective hearing settings
 * and the current track hand that state to the activity's helper methods. Backup export and import
 * start when the activity's pending URIs become non-null; both key songs by category path plus
 * display name. The layout is a sensitivity bar above a Scaffold whose tab bar, at the top or
 * bottom, navigates through navigateToTab, and whose content is a NavHostContent fed with State
 * holders.
 */
package com.bralevel.crossfadeplayer

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.bralevel.crossfadeplayer.data.BackupPayload
import com.bralevel.crossfadeplayer.data.BackupPlayStat
import com.bralevel.crossfadeplayer.data.BackupPlaylist
import com.bralevel.crossfadeplayer.data.BackupPreset
import com.bralevel.crossfadeplayer.data.BackupSongRef
import com.bralevel.crossfadeplayer.data.HearingSensitivityPreset
import com.bralevel.crossfadeplayer.data.TabBarPosition
import com.bralevel.crossfadeplayer.data.Song
import com.bralevel.crossfadeplayer.data.TransitionMode
import com.bralevel.crossfadeplayer.data.ThemeMode
import com.bralevel.crossfadeplayer.data.decodeBackup
import com.bralevel.crossfadeplayer.data.encodeBackup
import com.bralevel.crossfadeplayer.playback.CrossfadeController
import com.bralevel.crossfadeplayer.playback.CrossfadeState
import com.bralevel.crossfadeplayer.ui.common.HearingSensitivityBar
import com.bralevel.crossfadeplayer.ui.settings.TAB_LABELS
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

// MainActivity.onCreate の setContent ブロック本体。
internal class MainActivityOnCreateContent(
    private val activity: MainActivity,
    private val themeMode: State<ThemeMode>,
    private val accentColor: State<Long>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Each delegated value below reads its flow's current value during composition, so any
        // emission recomposes this function and recomputes everything derived from it further
        // down; collection pauses while the lifecycle is below STARTED, the library default.
        val songs by activity.viewModel.songs.collectAsStateWithLifecycle()
        val folderUris by activity.viewModel.folderUris.collectAsStateWithLifecycle()
        val isScanning by activity.viewModel.isScanning.collectAsStateWithLifecycle()
        val crossfadeDurationMs by activity.viewModel.crossfadeDurationMs.collectAsStateWithLifecycle()
        val lyricsFontSizeSp by activity.viewModel.lyricsFontSizeSp.collectAsStateWithLifecycle()
        val customBackgroundSounds by
            activity.viewModel.customBackgroundSounds.collectAsStateWithLifecycle()
        val hearingSensitivityModeEnabled by
            activity.viewModel.hearingSensitivityModeEnabled.collectAsStateWithLifecycle()
        val activePresetId by activity.viewModel.activePresetId.collectAsStateWithLifecycle()
        val presets by activity.viewModel.presets.collectAsStateWithLifecycle()

        // Backup export does not use this collected list; it reads
        // playlistViewModel.playlists.value directly when the export runs.
        val playlists by activity.playlistViewModel.playlists.collectAsStateWithLifecycle()
        val savedQueues by
            activity.queueHistoryViewModel.savedQueues.collectAsStateWithLifecycle()
        val tabBarPosition by activity.viewModel.tabBarPosition.collectAsStateWithLifecycle()
        val tabOrder by activity.viewModel.tabOrder.collectAsStateWithLifecycle()
        val hiddenTabs by activity.viewModel.hiddenTabs.collectAsStateWithLifecycle()
        val titleOverflowMode by
            activity.viewModel.titleOverflowMode.collectAsStateWithLifecycle()
        val showRemainingTime by
            activity.viewModel.showRemainingTime.collectAsStateWithLifecycle()
        val seekAssistEnabled by
            activity.viewModel.seekAssistEnabled.collectAsStateWithLifecycle()
        val seekIntervalMs by activity.viewModel.seekIntervalMs.collectAsStateWithLifecycle()
        val confirmExit by activity.viewModel.confirmExit.collectAsStateWithLifecycle()
        val stopPlaybackOnAppSwipeAway by
            activity.viewModel.stopPlaybackOnAppSwipeAway.collectAsStateWithLifecycle()
        val excludedFolders by activity.viewModel.excludedFolders.collectAsStateWithLifecycle()
        val playbackSpeed by activity.viewModel.playbackSpeed.collectAsStateWithLifecycle()
        val playbackPitch by activity.viewModel.playbackPitch.collectAsStateWithLifecycle()
        val equalizerEnabled by
            activity.viewModel.equalizerEnabled.collectAsStateWithLifecycle()
        val equalizerBandLevels by
            activity.viewModel.equalizerBandLevels.collectAsStateWithLifecycle()
        val queueSwipeToRemoveEnabled by
            activity.viewModel.queueSwipeToRemoveEnabled.collectAsStateWithLifecycle()
        val playerSwipeGestureEnabled by
            activity.viewModel.playerSwipeGestureEnabled.collectAsStateWithLifecycle()
        val fileOperationsEnabled by
            activity.viewModel.fileOperationsEnabled.collectAsStateWithLifecycle()
        val pauseResumeFadeEnabled by
            activity.viewModel.pauseResumeFadeEnabled.collectAsStateWithLifecycle()
        val keepScreenOnForLyrics by
            activity.viewModel.keepScreenOnForLyrics.collectAsStateWithLifecycle()
        val songEndBehavior by
            activity.viewModel.songEndBehavior.collectAsStateWithLifecycle()
        val queueEndBehavior by
            activity.viewModel.queueEndBehavior.collectAsStateWithLifecycle()

        // This starts as null. The same MutableState goes to handleBinder and to the destinations,
        // and the effect keyed on its value collects only while it is non-null.
        val controller = remember { mutableStateOf<CrossfadeController?>(null) }
        // This holds a default CrossfadeState until the controller's state flow first emits, and
        // is then overwritten with each emission.
        val playbackState = remember { mutableStateOf(CrossfadeState()) }
        // スリープタイマーの終了時刻。null なら未設定。
        val sleepTimerEndAt = remember { mutableStateOf<Long?>(null) }

        val navController = rememberNavController()
        // 非表示のタブを除き、アイコンのあるタブだけを並び順どおりに並べる
        val tabs =
            remember(tabOrder, hiddenTabs) {
                // Hidden ids are removed first and ids with no TAB_ICONS entry are dropped; a
                // missing label falls back to the id. For example, order [library, player,
                // settings] with player hidden gives library and settings. The list is rebuilt
                // only when the order or hidden set changes.
                tabOrder.filterNot { it in hiddenTabs }
                    .mapNotNull { id -> TAB_ICONS[id]?.let { TabItem(id, TAB_LABELS[id] ?: id, it) } }
            }
        // ライブラリタブが選ばれるたびに進めるシグナル
        val libraryResetSignal = remember { mutableStateOf(0) }

        // This effect restarts, cancelling the previous run, only when a recomposition sees a
        // different activity.binder value.
        LaunchedEffect(activity.binder) { activity.handleBinder(controller) }
        // When the controller is replaced, the old collection is cancelled and the new
        // controller's state is collected; a null controller leaves playbackState at its last
        // value.
        LaunchedEffect(controller.value) {
            val current = controller.value ?: return@LaunchedEffect
            current.state.collect { playbackState.value = it }
        }
        // This effect is keyed on the same binder as handleBinder, so both restart together.
        LaunchedEffect(activity.binder) { activity.handleSleepTimer(sleepTimerEndAt) }

        // 背景音は「プリセット」がモード・音源・音量をまとめて保持する。アクティブな
        // プリセットがあればそれを、無ければ既定値（CROSSFADE_ONLY / synth:WHITE / 0.4）を使う。
        val activePreset = presets.find { it.id == activePresetId }
        // With the mode switched off, the result is NORMAL whatever the preset says. With it on
        // but no active preset, because the id is null or matches no preset, the result is
        // CROSSFADE_ONLY.
        val effectiveMode =
            if (!hearingSensitivityModeEnabled) {
                TransitionMode.NORMAL
            } else {
                activePreset?.mode ?: TransitionMode.CROSSFADE_ONLY
            }
        // Unlike the mode, the sound selection and volume follow the active preset even while the
        // mode is off, so changing presets restarts the effect below in that state too.
        val effectiveBackgroundSelection =
            activePreset?.backgroundSoundSelection ?: "synth:WHITE"
        val effectiveBackgroundVolume = activePreset?.backgroundVolume ?: 0.4f

        // 聴覚過敏モードの設定の変化を反映
        val latestController = rememberUpdatedState(controller.value)
        // A change of controller alone does not restart this effect. latestController lets
        // applyHearingSettings see whichever controller is current, even one set after the effect
        // started.
        LaunchedEffect(
            effectiveMode,
            effectiveBackgroundSelection,
            effectiveBackgroundVolume,
        ) {
            activity.applyHearingSettings(
                effectiveMode,
                effectiveBackgroundSelection,
                effectiveBackgroundVolume,
                latestController,
            )
        }

        // 再生中のトラックが変わったときに反応する
        LaunchedEffect(playbackState.value.current?.uri) { activity.trackChanged(playbackState) }
        // 設定バックアップの書き出し / 読み込み
        val pendingExportUri = activity.pendingBackupExportUri
        // The URI is read during composition, so the effect fires on a recomposition that sees a
        // new value; null means no export is pending.
        LaunchedEffect(pendingExportUri) {
            val uri = pendingExportUri ?: return@LaunchedEffect
            // exportBackup clears pendingBackupExportUri, which restarts this effect and cancels its
            // coroutine, so the export runs in the activity's scope.
            activity.lifecycleScope.launch {
                // The builder lambda captures songs, presets and the other values from the
                // composition in which the URI appeared, not their state when the JSON is built.
                activity.exportBackup(uri) {
                    buildBackupJson(
                        songs,
                        presets,
                        activePresetId,
                        hearingSensitivityModeEnabled,
                        crossfadeDurationMs,
                        lyricsFontSizeSp,
                    )
                }
            }
        }
        val pendingImportUri = activity.pendingBackupImportUri
        LaunchedEffect(pendingImportUri) {
            // A null URI means no import is pending, and nothing runs.
            val uri = pendingImportUri ?: return@LaunchedEffect
            // Matching uses the songs list as it stood when the import started. Songs not yet in
            // the library at that moment are skipped, not deferred.
            // Same as the export: importBackup clears pendingBackupImportUri.
            activity.lifecycleScope.launch { activity.importBackup(uri) { json -> applyBackup(songs, json) } }
        }

        // 終了時の確認がオンのときだけ、ライブラリ画面での戻る操作で確認ダイアログを出す
        val showExitConfirm = remember { mutableStateOf(false) }
        val backStackEntryForExit by navController.currentBackStackEntryAsState()
        // When the handler is disabled, because confirmation is off or another route is showing,
        // back presses fall through to the default handling, including back-stack pops.
        BackHandler(enabled = confirmExit && backStackEntryForExit?.destination?.route == "library") {
            showExitConfirm.value = true
        }
        // Confirming finishes the activity. Both Cancel and dismissing the dialog only clear the
        // flag.
        if (showExitConfirm.value) {
            AlertDialog(
                onDismissRequest = { showExitConfirm.value = false },
                confirmButton = { TextButton(onClick = { activity.finish() }) { Text("終了") } },
                dismissButton = { TextButton(onClick = { showExitConfirm.value = false }) { Text("キャンセル") } },
                title = { Text("アプリを終了しますか？") },
            )
        }

        // This lambda is defined once and used in whichever Scaffold slot matches tabBarPosition.
        // It reads the back stack itself, so the selected item updates when navigation happens
        // outside the bar.
        val navigationBar: @Composable () -> Unit = {
            val currentRoute = navController.currentBackStackEntryAsState().value?.destination?.route
            NavigationBar {
                // A tab shows as selected only when the current route equals its id exactly, so
                // tab ids must also be the NavHost route names.
                tabs.forEach { tab ->
                    NavigationBarItem(
                        selected = currentRoute == tab.id,
                        onClick = { navigateToTab(navController, libraryResetSignal, tab.id) },
                        icon = { Icon(tab.icon, contentDescription = tab.label) },
                        label = { Text(tab.label) },
                    )
                }
            }
        }

        // The sensitivity bar takes its natural height, and weight(1f) gives the Scaffold all the
        // remaining height.
        Column(modifier = Modifier.fillMaxSize()) {
            // The toggles write directly to the view model. The two open actions push their routes
            // onto the back stack, unlike tab taps, which first pop back to the start destination.
            HearingSensitivityBar(
                hearingSensitivityModeEnabled = hearingSensitivityModeEnabled,
                onHearingSensitivityModeEnabledChange = activity.viewModel::setHearingSensitivityModeEnabled,
                presets = presets,
                activePresetId = activePresetId,
                onActivePresetIdChange = activity.viewModel::setActivePresetId,
                onOpenHearingSensitivitySettings = { navController.navigate("hearing_sensitivity_settings") },
                onOpenSettingsHub = { navController.navigate("settings_hub") },
            )
            // Only one slot shows the bar. For any tabBarPosition other than TOP or BOTTOM,
            // neither slot shows it.
            Scaffold(
                modifier = Modifier.weight(1f),
                topBar = { if (tabBarPosition == TabBarPosition.TOP) navigationBar() },
                bottomBar = { if (tabBarPosition == TabBarPosition.BOTTOM) navigationBar() },
            ) { innerPadding ->
                // The destinations read State holders, so the values collected above are handed on
                // as States that follow them.
                NavHostContent(
                    navController = navController,
                    songsDelegate = rememberUpdatedState(songs),
                    folderUrisDelegate = rememberUpdatedState(folderUris),
                    isScanningDelegate = rememberUpdatedState(isScanning),
                    activity = activity,
                    crossfadeDurationMsDelegate = rememberUpdatedState(crossfadeDurationMs),
                    playbackSpeedDelegate = rememberUpdatedState(playbackSpeed),
                    playbackPitchDelegate = rememberUpdatedState(playbackPitch),
                    pauseResumeFadeEnabledDelegate = rememberUpdatedState(pauseResumeFadeEnabled),
                    songEndBehaviorDelegate = rememberUpdatedState(songEndBehavior),
                    queueEndBehaviorDelegate = rememberUpdatedState(queueEndBehavior),
                    equalizerEnabledDelegate = rememberUpdatedState(equalizerEnabled),
                    equalizerBandLevelsDelegate = rememberUpdatedState(equalizerBandLevels),
                    playlistsDelegate = rememberUpdatedState(playlists),
                    fileOperationsEnabledDelegate = rememberUpdatedState(fileOperationsEnabled),
                    lyricsFontSizeSpDelegate = rememberUpdatedState(lyricsFontSizeSp),
                    hearingSensitivityModeEnabledDelegate = rememberUpdatedState(hearingSensitivityModeEnabled),
                    presetsDelegate = rememberUpdatedState(presets),
                    activePresetIdDelegate = rememberUpdatedState(activePresetId),
                    showRemainingTimeDelegate = rememberUpdatedState(showRemainingTime),
                    titleOverflowModeDelegate = rememberUpdatedState(titleOverflowMode),
                    seekAssistEnabledDelegate = rememberUpdatedState(seekAssistEnabled),
                    seekIntervalMsDelegate = rememberUpdatedState(seekIntervalMs),
                    playerSwipeGestureEnabledDelegate = rememberUpdatedState(playerSwipeGestureEnabled),
                    keepScreenOnForLyricsDelegate = rememberUpdatedState(keepScreenOnForLyrics),
                    themeModeDelegate = themeMode,
                    accentColorDelegate = accentColor,
                    tabBarPositionDelegate = rememberUpdatedState(tabBarPosition),
                    tabOrderDelegate = rememberUpdatedState(tabOrder),
                    hiddenTabsDelegate = rememberUpdatedState(hiddenTabs),
                    confirmExitDelegate = rememberUpdatedState(confirmExit),
                    stopPlaybackOnAppSwipeAwayDelegate = rememberUpdatedState(stopPlaybackOnAppSwipeAway),
                    excludedFoldersDelegate = rememberUpdatedState(excludedFolders),
                    queueSwipeToRemoveEnabledDelegate = rememberUpdatedState(queueSwipeToRemoveEnabled),
                    customBackgroundSoundsDelegate = rememberUpdatedState(customBackgroundSounds),
                    savedQueuesDelegate = rememberUpdatedState(savedQueues),
                    playbackStateDelegate = playbackState,
                    controllerDelegate = controller,
                    libraryResetSignalDelegate = libraryResetSignal,
                    sleepTimerEndAtDelegate = sleepTimerEndAt,
                )(innerPadding)
            }
        }
    }

    /**
     * This is suspend because it waits, one playlist at a time, for the first emission of songsIn
     * for each playlist. Songs are stored only as category path plus display name, so two songs
     * sharing both fields cannot be told apart on import.
     */
    private suspend fun buildBackupJson(
        songs: List<Song>,
        presets: List<HearingSensitivityPreset>,
        activePresetId: String?,
        hearingSensitivityModeEnabled: Boolean,
        crossfadeDurationMs: Long,
        lyricsFontSizeSp: Int,
    ): String {
        // 曲は「カテゴリ + ファイル名」をキーにして参照する。
        val playlistBackups =
            activity.playlistViewModel.playlists.value.map { pl ->
                BackupPlaylist(
                    name = pl.name,
                    songs =
                        activity.playlistViewModel.songsIn(pl.id).first().map { song ->
                            BackupSongRef(song.categoryPath, song.displayName)
                        },
                )
            }
        // Only favorites are listed; import sets these to favorite and never clears any.
        val favoriteBackups =
            songs.filter { it.isFavorite }
                .map { BackupSongRef(it.categoryPath, it.displayName) }
        // A song is included if it has any play count or any last-played time. For example,
        // playCount 0 with lastPlayedAt set is still exported.
        val statBackups =
            songs.filter { it.playCount > 0 || it.lastPlayedAt != null }
                .map { BackupPlayStat(BackupSongRef(it.categoryPath, it.displayName), it.playCount, it.lastPlayedAt) }
        // Preset ids are not exported. The active preset is stored by name and is null when
        // activePresetId is null or matches no preset, so import must match presets by name.
        val payload =
            BackupPayload(
                exportedAt = System.currentTimeMillis(),
                playlists = playlistBackups,
                favorites = favoriteBackups,
                playStats = statBackups,
                hearingSensitivityModeEnabled = hearingSensitivityModeEnabled,
                activePresetName = presets.find { it.id == activePresetId }?.name,
                crossfadeDurationMs = crossfadeDurationMs,
                presets =
                    presets.map {
                        // The mode is stored by its enum constant name; on import, a name that
                        // TransitionMode.valueOf does not accept makes that preset be skipped.
                        BackupPreset(
                            it.name,
                            it.mode.name,
                            it.backgroundSoundSelection,
                            it.backgroundVolume,
                            it.transitionDurationMs,
                        )
                    },
                lyricsFontSizeSp = lyricsFontSizeSp,
            )
        // The returned string is exactly what encodeBackup produces; the export lambda passes it
        // on to exportBackup.
        return encodeBackup(payload)
    }

    /**
     * Order matters here: presets must be written before setActivePresetId so the id of the preset
     * named in the backup is known. Song-level data is matched against the songs list passed in.
     */
    private suspend fun applyBackup(
        songs: List<Song>,
        json: String,
    ) {
        // This cast assumes the activity's application is a CrossfadePlayerApp, and it throws
        // otherwise.
        val app = activity.application as CrossfadePlayerApp
        val payload = decodeBackup(json)
        // With associateBy, when two songs share a category path and display name, the later one
        // in the list wins, so backup entries for that key reach only that song.
        val songsByKey = songs.associateBy { it.categoryPath to it.displayName }

        // 設定を復元する
        app.repository.settingsStore.setLyricsFontSizeSp(payload.lyricsFontSizeSp)
        // The scalar settings are written first, before any preset work.
        app.repository.settingsStore.setCrossfadeDurationMs(payload.crossfadeDurationMs)
        // プリセットは既存に同名があれば「上書きして更新」、無ければ新規作成する
        val existingPresets = app.repository.settingsStore.observePresets().first()
        // Existing presets are matched by name; if two share a name, the later one is the one
        // updated.
        val existingByName = existingPresets.associateBy { it.name }
        // This stays null unless a preset named activePresetName is imported successfully.
        // setActivePresetId(null) then clears the active preset, even when the backup named one.
        var newActiveId: String? = null
        payload.presets.forEach { backupPreset ->
            val mode = runCatching { TransitionMode.valueOf(backupPreset.mode) }.getOrNull() ?: return@forEach
            val existing = existingByName[backupPreset.name]
            // Updating keeps the existing preset's id and any fields not copied here, and changes
            // only the mode, the sound, the volume and the transition duration.
            if (existing != null) {
                app.repository.settingsStore.updatePreset(
                    existing.copy(
                        mode = mode,
                        backgroundSoundSelection = backupPreset.backgroundSoundSelection,
                        backgroundVolume = backupPreset.backgroundVolume,
                        transitionDurationMs = backupPreset.transitionDurationMs,
                    ),
                )
                // The id to activate comes from the preset that already existed, since it keeps
                // its id.
                if (payload.activePresetName == backupPreset.name) newActiveId = existing.id
            } else {
                val created =
                    app.repository.settingsStore.addPreset(
                        backupPreset.name,
                        mode,
                        backupPreset.backgroundSoundSelection,
                        backupPreset.backgroundVolume,
                        backupPreset.transitionDurationMs,
                    )
                // The id to activate comes from the value addPreset returns.
                if (payload.activePresetName == backupPreset.name) newActiveId = created.id
            }
        }
        // The mode flag and the active preset are set only after every preset is processed.
        app.repository.settingsStore.setHearingSensitivityModeEnabled(payload.hearingSensitivityModeEnabled)
        app.repository.settingsStore.setActivePresetId(newActiveId)

        // Backup favorites that match no current song are silently skipped.
        payload.favorites.forEach { ref ->
            songsByKey[ref.categoryPath to ref.displayName]?.let { app.repository.setFavorite(it.uri, true) }
        }
        payload.playStats.forEach { stat ->
            songsByKey[stat.song.categoryPath to stat.song.displayName]?.let {
                // Play stats are written with the backup's values for every matched song.
                app.repository.setPlayStats(it.uri, stat.playCount, stat.lastPlayedAt)
            }
        }
        // Each backup playlist goes through createPlaylist by its name. Its songs are added in
        // backup order, and refs with no matching song are left out.
        payload.playlists.forEach { pl ->
            val id = app.playlistRepository.createPlaylist(pl.name)
            pl.songs.forEach { ref ->
                songsByKey[ref.categoryPath to ref.displayName]?.let {
                    // Songs are added by the matched song's URI, so a ref matching no current song
                    // adds nothing.
                    app.playlistRepository.addSong(id, it.uri)
                }
            }
        }
    }
}

/**
 * Tab taps go through here, so each tab opens on top of the start destination instead of stacking
 * on the previous tab. For example, with the stack library → player → settings_hub, tapping player
 * pops back to library and then opens player, giving library → player.
 */
internal fun navigateToTab(
    navController: NavHostController,
    libraryResetSignal: MutableState<Int>,
    route: String,
) {
    // ライブラリタブが選ばれたときはシグナルを進め、開始画面まで戻ってから目的のタブへ移動する
    if (route == "library") {
        // The signal is raised before navigating, including when the library tab is already the
        // one selected.
        libraryResetSignal.value += 1
    }
    // If the graph's start destination has no route, library is used as the route to pop back to.
    val startRoute = navController.graph.findStartDestination().route ?: "library"
    // Popping with inclusive false leaves the start destination on top and removes everything
    // above it.
    navController.popBackStack(startRoute, false)
    // When the target is the start destination itself, the pop alone shows it, and navigating
    // would push a second copy.
    if (route != startRoute) {
        navController.navigate(route)
    }
}
