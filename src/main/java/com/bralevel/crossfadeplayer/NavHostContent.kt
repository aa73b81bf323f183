/*
 * Builds the app's navigation graph as a composable that puts a NavHost inside the padding it is
 * given and maps each string route to a destination object. Each destination is a class
 * constructed with the navController, activity and shared state holders it needs, then called with
 * the animated content scope and back stack entry that navigation-compose supplies. Most holders
 * are read-only State, but four are MutableState: playback state, controller, library reset signal
 * and sleep timer end time. Screens given those four can write values that every other screen
 * holding the same object reads. Navigation begins at "library".
 */
package com.bralevel.crossfadeplayer

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable

import com.bralevel.crossfadeplayer.data.CustomBackgroundSound
import com.bralevel.crossfadeplayer.data.HearingSensitivityPreset
import com.bralevel.crossfadeplayer.data.Playlist
import com.bralevel.crossfadeplayer.data.QueueEndBehavior
import com.bralevel.crossfadeplayer.data.SavedQueue
import com.bralevel.crossfadeplayer.data.Song
import com.bralevel.crossfadeplayer.data.SongEndBehavior
import com.bralevel.crossfadeplayer.data.TabBarPosition
import com.bralevel.crossfadeplayer.data.ThemeMode
import com.bralevel.crossfadeplayer.data.TitleOverflowMode
import com.bralevel.crossfadeplayer.playback.CrossfadeController
import com.bralevel.crossfadeplayer.playback.CrossfadeState

/**
 * An instance is itself a composable function of PaddingValues, so it can be passed wherever a
 * content lambda taking inner padding is expected. Nothing is computed here: each field is
 * forwarded unchanged to the destinations that use it. Some fields reach only one screen, such as
 * the sleep timer end time, the saved queues and the custom background sounds.
 */
internal class NavHostContent(
    private val navController: NavHostController,
    private val songsDelegate: State<List<Song>>,
    private val folderUrisDelegate: State<Set<String>>,
    private val isScanningDelegate: State<Boolean>,
    private val activity: MainActivity,
    private val crossfadeDurationMsDelegate: State<Long>,
    private val playbackSpeedDelegate: State<Float>,
    private val playbackPitchDelegate: State<Float>,
    private val pauseResumeFadeEnabledDelegate: State<Boolean>,
    private val songEndBehaviorDelegate: State<SongEndBehavior>,
    private val queueEndBehaviorDelegate: State<QueueEndBehavior>,
    private val equalizerEnabledDelegate: State<Boolean>,
    private val equalizerBandLevelsDelegate: State<List<Int>>,
    private val playlistsDelegate: State<List<Playlist>>,
    private val fileOperationsEnabledDelegate: State<Boolean>,
    private val lyricsFontSizeSpDelegate: State<Int>,
    private val hearingSensitivityModeEnabledDelegate: State<Boolean>,
    private val presetsDelegate: State<List<HearingSensitivityPreset>>,
    private val activePresetIdDelegate: State<String?>,
    private val showRemainingTimeDelegate: State<Boolean>,
    private val titleOverflowModeDelegate: State<TitleOverflowMode>,
    private val seekAssistEnabledDelegate: State<Boolean>,
    private val seekIntervalMsDelegate: State<Long>,
    private val playerSwipeGestureEnabledDelegate: State<Boolean>,
    private val keepScreenOnForLyricsDelegate: State<Boolean>,
    private val themeModeDelegate: State<ThemeMode>,
    private val accentColorDelegate: State<Long>,
    private val tabBarPositionDelegate: State<TabBarPosition>,
    private val tabOrderDelegate: State<List<String>>,
    private val hiddenTabsDelegate: State<Set<String>>,
    private val confirmExitDelegate: State<Boolean>,
    private val stopPlaybackOnAppSwipeAwayDelegate: State<Boolean>,
    private val excludedFoldersDelegate: State<Set<String>>,
    private val queueSwipeToRemoveEnabledDelegate: State<Boolean>,
    private val customBackgroundSoundsDelegate: State<List<CustomBackgroundSound>>,
    private val savedQueuesDelegate: State<List<SavedQueue>>,
    private val playbackStateDelegate: MutableState<CrossfadeState>,
    private val controllerDelegate: MutableState<CrossfadeController?>,
    private val libraryResetSignalDelegate: MutableState<Int>,
    private val sleepTimerEndAtDelegate: MutableState<Long?>,

    ) : @Composable ((PaddingValues) -> Unit) {

    // The whole route table is declared inside NavHost's builder, and innerPadding is applied once
    // to the host as a whole rather than to each screen.
    @Composable
    override fun invoke(innerPadding: PaddingValues) {
        // Destinations receive the state holders themselves, so each screen reads the current values
        NavHost(
            navController = navController,
            startDestination = "library",
            modifier = Modifier.padding(innerPadding),
        ) {
            // As the start destination, this entry is the one shown when the host is first
            // created.
            composable(
                route = "library",
            ) {
                // The destination object is built inside the content lambda, so a new instance is
                // made each time this entry composes. (this, it) passes the AnimatedContentScope
                // receiver and the NavBackStackEntry on to that instance. Only this route also
                // gets the folder URIs and the scanning flag.
                MainActivityLibraryContent(
                    activity,
                    songsDelegate,
                    crossfadeDurationMsDelegate,
                    playbackSpeedDelegate,
                    playbackPitchDelegate,
                    pauseResumeFadeEnabledDelegate,
                    songEndBehaviorDelegate,
                    queueEndBehaviorDelegate,
                    equalizerEnabledDelegate,
                    equalizerBandLevelsDelegate,
                    navController,
                    folderUrisDelegate,
                    isScanningDelegate,
                    playbackStateDelegate,
                    controllerDelegate,
                    libraryResetSignalDelegate,
                    playlistsDelegate,
                    fileOperationsEnabledDelegate,
                )(this, it)
            }
            composable(
                route = "player",
            ) {
                // Pitch comes before speed here, unlike in the library call. Both are
                // State<Float>, so the order must follow PlayerDestination's own parameter list,
                // and the compiler cannot catch a swap by type. This is the only destination given
                // the sleep timer end time.
                PlayerDestination(
                    navController,
                    activity,
                    songsDelegate,
                    playbackPitchDelegate,
                    playbackSpeedDelegate,
                    playbackStateDelegate,
                    libraryResetSignalDelegate,
                    controllerDelegate,
                    lyricsFontSizeSpDelegate,
                    hearingSensitivityModeEnabledDelegate,
                    presetsDelegate,
                    activePresetIdDelegate,
                    showRemainingTimeDelegate,
                    titleOverflowModeDelegate,
                    seekAssistEnabledDelegate,
                    seekIntervalMsDelegate,
                    playerSwipeGestureEnabledDelegate,
                    keepScreenOnForLyricsDelegate,
                    sleepTimerEndAtDelegate,
                    songEndBehaviorDelegate,
                    queueEndBehaviorDelegate,
                )(this, it)
            }
            composable(
                route = "search",
            ) {
                // Search gets the song list and the same eight playback settings as the library,
                // but none of the folder, scanning, playlist or file-operation holders.
                SearchDestination(
                    navController,
                    songsDelegate,
                    activity,
                    crossfadeDurationMsDelegate,
                    playbackSpeedDelegate,
                    playbackPitchDelegate,
                    pauseResumeFadeEnabledDelegate,
                    songEndBehaviorDelegate,
                    queueEndBehaviorDelegate,
                    equalizerEnabledDelegate,
                    equalizerBandLevelsDelegate,
                    controllerDelegate,
                    playbackStateDelegate,
                    libraryResetSignalDelegate,
                )(this, it)
            }
            // The route string is "album" while the class is MetadataTabDestination, so any
            // navigate call must use the route name, not the class name.
            composable(
                route = "album",
            ) {
                // Album, artist and genre each take the same fourteen arguments in the same order,
                // differing only in the class. Adding a playback setting means updating all three,
                // as well as library, search, queue history, auto-playlist and playlist detail,
                // which take the same eight settings.
                MetadataTabDestination(
                    activity,
                    crossfadeDurationMsDelegate,
                    playbackSpeedDelegate,
                    playbackPitchDelegate,
                    pauseResumeFadeEnabledDelegate,
                    songEndBehaviorDelegate,
                    queueEndBehaviorDelegate,
                    equalizerEnabledDelegate,
                    equalizerBandLevelsDelegate,
                    navController,
                    songsDelegate,
                    controllerDelegate,
                    playbackStateDelegate,
                    libraryResetSignalDelegate,
                )(this, it)
            }
            composable(
                route = "artist",
            ) {
                // Same argument list as the album call above.
                ArtistTabDestination(
                    activity,
                    crossfadeDurationMsDelegate,
                    playbackSpeedDelegate,
                    playbackPitchDelegate,
                    pauseResumeFadeEnabledDelegate,
                    songEndBehaviorDelegate,
                    queueEndBehaviorDelegate,
                    equalizerEnabledDelegate,
                    equalizerBandLevelsDelegate,
                    navController,
                    songsDelegate,
                    controllerDelegate,
                    playbackStateDelegate,
                    libraryResetSignalDelegate,
                )(this, it)
            }
            composable(
                route = "genre",
            ) {
                // Same argument list as the album and artist calls.
                GenreTabDestination(
                    activity,
                    crossfadeDurationMsDelegate,
                    playbackSpeedDelegate,
                    playbackPitchDelegate,
                    pauseResumeFadeEnabledDelegate,
                    songEndBehaviorDelegate,
                    queueEndBehaviorDelegate,
                    equalizerEnabledDelegate,
                    equalizerBandLevelsDelegate,
                    navController,
                    songsDelegate,
                    controllerDelegate,
                    playbackStateDelegate,
                    libraryResetSignalDelegate,
                )(this, it)
            }
            composable(
                route = "appearance_settings",
            ) {
                // This is the only destination given the theme mode, accent color, tab bar
                // position, tab order and hidden tabs holders.
                AppearanceSettingsDestination(
                    activity,
                    navController,
                    themeModeDelegate,
                    accentColorDelegate,
                    tabBarPositionDelegate,
                    tabOrderDelegate,
                    hiddenTabsDelegate,
                )(this, it)
            }
            // Landing page for Settings
            composable(
                route = "settings_hub",
            ) {
                // This screen takes no state holders, only navigation and the activity.
                SettingsHubDestination(
                    navController,
                    activity,
                )(this, it)
            }
            composable(
                route = "advanced_settings",
            ) {
                // Both the excluded folders and the folder URIs arrive here. The seek interval,
                // swipe toggles, file-operation switch, pause/resume fade and keep-screen-on
                // holders are the same objects passed to the player, queue and library routes.
                // Those screens therefore read whatever value these settings hold.
                AdvancedSettingsDestination(
                    activity,
                    navController,
                    confirmExitDelegate,
                    stopPlaybackOnAppSwipeAwayDelegate,
                    seekIntervalMsDelegate,
                    excludedFoldersDelegate,
                    folderUrisDelegate,
                    queueSwipeToRemoveEnabledDelegate,
                    playerSwipeGestureEnabledDelegate,
                    fileOperationsEnabledDelegate,
                    pauseResumeFadeEnabledDelegate,
                    keepScreenOnForLyricsDelegate,
                )(this, it)
            }
            composable(
                route = "playback_extras",
            ) {
                // Band levels come before the enabled flag here, the reverse of other calls. Their
                // types differ, so a swap fails to compile.
                PlaybackExtrasContent(
                    activity,
                    equalizerBandLevelsDelegate,
                    equalizerEnabledDelegate,
                    navController,
                )(this, it)
            }

            composable(
                route = "hearing_sensitivity_settings",
            ) {
                // This is the only destination given the custom background sounds. It gets the
                // presets list but not the active preset id, which only the player receives.
                HearingSensitivityContent(
                    activity,
                    navController,
                    crossfadeDurationMsDelegate,
                    presetsDelegate,
                    customBackgroundSoundsDelegate,
                )(this, it)
            }
            // Queue management screen
            composable(
                route = "queue",
            ) {
                // The queue screen gets no song list. It is given only the controller, playback
                // state, reset signal and swipe-to-remove flag.
                QueueContent(
                    navController,
                    controllerDelegate,
                    playbackStateDelegate,
                    libraryResetSignalDelegate,
                    queueSwipeToRemoveEnabledDelegate,
                )(this, it)
            }
            // Saved queue history screen
            composable(
                route = "queue_history",
            ) {
                // Takes the saved queues where the similar playback-settings calls take the song
                // list; the other thirteen arguments match theirs.
                MainActivityQueueHistoryRoute(
                    navController,
                    activity,
                    crossfadeDurationMsDelegate,
                    playbackSpeedDelegate,
                    playbackPitchDelegate,
                    pauseResumeFadeEnabledDelegate,
                    songEndBehaviorDelegate,
                    queueEndBehaviorDelegate,
                    equalizerEnabledDelegate,
                    equalizerBandLevelsDelegate,
                    savedQueuesDelegate,
                    controllerDelegate,
                    playbackStateDelegate,
                    libraryResetSignalDelegate,
                )(this, it)
            }
            // Playlist list screen
            composable(
                route = "playlists",
            ) {
                // Gets only the playlists holder, without any playback settings, so starting
                // playback is not set up through this call.
                MainActivityPlaylistsRoute(
                    activity,
                    navController,
                    playlistsDelegate,
                )(this, it)
            }
            // Auto-playlist detail screen
            val autoPlaylistContent = AutoPlaylistDetailRoute(
                navController,
                activity,
                crossfadeDurationMsDelegate,
                playbackSpeedDelegate,
                playbackPitchDelegate,
                pauseResumeFadeEnabledDelegate,
                songEndBehaviorDelegate,
                queueEndBehaviorDelegate,
                equalizerEnabledDelegate,
                equalizerBandLevelsDelegate,
                songsDelegate,
                controllerDelegate,
                playbackStateDelegate,
                libraryResetSignalDelegate,
            )
            // Here the destination object is created while the graph is built rather than inside
            // the content lambda, so each composition of this entry reuses that instance. The
            // {type} segment reaches it as an argument of the back stack entry it.
            composable(route = "auto_playlist/{type}") { autoPlaylistContent(this, it) }
            // Playlist detail screen
            val playlistDetailContent = PlaylistDetailRoute(
                activity,
                navController,
                crossfadeDurationMsDelegate,
                playbackSpeedDelegate,
                playbackPitchDelegate,
                pauseResumeFadeEnabledDelegate,
                songEndBehaviorDelegate,
                queueEndBehaviorDelegate,
                equalizerEnabledDelegate,
                equalizerBandLevelsDelegate,
                playlistsDelegate,
                controllerDelegate,
                playbackStateDelegate,
                libraryResetSignalDelegate,
            )
            // Same pattern with "{id}": it arrives as a String, and any conversion is left to
            // PlaylistDetailRoute.
            composable(route = "playlist_detail/{id}") { playlistDetailContent(this, it) }
        }
    }
}
