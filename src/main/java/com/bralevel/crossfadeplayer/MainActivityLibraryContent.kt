/*
 * Supplies the library destination as a composable function value that reads the current state
 * snapshots, builds callbacks routing user actions to the activity's view models, launcher,
 * playback controller and navigation controller, and hands everything to LibraryScreen. Playing a
 * track converts the whole song list into PlaybackTrack objects, passes them with the current
 * playback settings to playTracks, then moves to the player tab. Transport callbacks look up
 * controller.value only when invoked.
 */
package com.bralevel.crossfadeplayer

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.bralevel.crossfadeplayer.data.Playlist
import com.bralevel.crossfadeplayer.data.QueueEndBehavior
import com.bralevel.crossfadeplayer.data.Song
import com.bralevel.crossfadeplayer.data.SongEndBehavior
import com.bralevel.crossfadeplayer.playback.CrossfadeController
import com.bralevel.crossfadeplayer.playback.CrossfadeState
import com.bralevel.crossfadeplayer.playback.PlaybackTrack
import com.bralevel.crossfadeplayer.ui.library.LibraryScreen

/** Content of the library destination in the navigation host. */
internal class MainActivityLibraryContent(
    private val activity: MainActivity,
    private val songs: State<List<Song>>,
    private val crossfadeDurationMs: State<Long>,
    private val playbackSpeed: State<Float>,
    private val playbackPitch: State<Float>,
    private val pauseResumeFadeEnabled: State<Boolean>,
    private val songEndBehavior: State<SongEndBehavior>,
    private val queueEndBehavior: State<QueueEndBehavior>,
    private val equalizerEnabled: State<Boolean>,
    private val equalizerBandLevels: State<List<Int>>,
    private val navController: NavHostController,
    private val folderUris: State<Set<String>>,
    private val isScanning: State<Boolean>,
    private val playbackState: MutableState<CrossfadeState>,
    private val controller: MutableState<CrossfadeController?>,
    private val libraryResetSignal: MutableState<Int>,
    private val playlists: State<List<Playlist>>,
    private val fileOperationsEnabled: State<Boolean>,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    /**
     * Implementing the composable function type lets an instance be passed where destination
     * content is expected; neither argument is used in the body.
     */
    @Composable override fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // Reading these values during composition subscribes invoke to them, so a change in songs,
        // folders, scanning flag or playback state recomposes this destination.
        val songsValue = songs.value
        val folderUrisValue = folderUris.value
        val isScanningValue = isScanning.value
        val playbackStateValue = playbackState.value
        // Keyed on the activity, so the same lambda instance is reused across recompositions
        // unless the activity object changes.
        val onPickFolder: () -> Unit = remember(activity) { { activity.openDocumentTree.launch(null) } }
        val onRescan: () -> Unit = remember(activity) { { activity.viewModel.rescanAll() } }
        // The keys are the State holders, not their values, so this lambda survives song or
        // setting changes; it reads songs.value at tap time, keeping the index aligned with the
        // list that is current then. With three songs, tapping index 1 builds three PlaybackTracks
        // and passes index 1.
        val onPlayTrack: (Int) -> Unit = remember(
            songs,
            activity,
            crossfadeDurationMs,
            playbackSpeed,
            playbackPitch,
            pauseResumeFadeEnabled,
            songEndBehavior,
            queueEndBehavior,
            equalizerEnabled,
            equalizerBandLevels,
            navController,
        ) {
            { index ->
                playTracks(
                    activity,
                    controller,
                    playbackState,
                    crossfadeDurationMs,
                    playbackSpeed,
                    playbackPitch,
                    pauseResumeFadeEnabled,
                    songEndBehavior,
                    queueEndBehavior,
                    equalizerEnabled,
                    equalizerBandLevels,
                    songs.value.map { song ->
                        PlaybackTrack(
                            uri = song.uri,
                            title = song.title,
                            artist = song.artist,
                            durationMs = song.durationMs,
                        )
                    },
                    index,
                )
                // Navigation runs only after playTracks returns, in the same click.
                navigateToTab(navController, libraryResetSignal, "player")
            }
        }
        // Remembered without keys because controller is read on each call; while it is null the
        // safe call makes the tap do nothing.
        val onTogglePlayPause: () -> Unit = remember { { controller.value?.togglePlayPause() } }
        val onSkipNext: () -> Unit = remember { { controller.value?.skipToNext() } }
        val onSkipPrevious: () -> Unit = remember { { controller.value?.skipToPrevious() } }
        // Goes to the same player tab as onPlayTrack but starts no playback.
        val onOpenPlayer: () -> Unit = remember(navController) { { navigateToTab(navController, libraryResetSignal, "player") } }
        val playlistsValue = playlists.value
        // The screen supplies song then playlist id, while addSong takes the id first and only the
        // song's uri.
        val onAddToPlaylist: (Song, Long) -> Unit =
            remember(activity) { { song, id -> activity.playlistViewModel.addSong(id, song.uri) } }
        // Takes the new playlist name and the song, and forwards only the song's uri.
        val onCreatePlaylist: (String, Song) -> Unit =
            remember(activity) { { name, song -> activity.playlistViewModel.createPlaylistAndAddSong(name, song.uri) } }
        // Each of these lambdas only forwards to the activity's view model, keyed on the activity
        // like the others.
        val onResetScan: () -> Unit = remember(activity) { { activity.viewModel.resetScan() } }
        val onToggleFavorite: (Song) -> Unit = remember(activity) { { activity.viewModel.toggleFavorite(it) } }
        val onOpenSearch: () -> Unit = remember(navController) { { navController.navigate("search") } }
        // The Context and result callback come from the screen at call time; onResult is passed
        // through unchanged to report the outcome.
        val onDeleteSong: (Context, Song, (Boolean) -> Unit) -> Unit = remember(activity) {
            { context, song, onResult -> activity.viewModel.deleteSongFile(context, song, onResult) }
        }
        // Like delete, with the requested file name forwarded as given.
        val onRenameSong: (Context, Song, String, (Boolean) -> Unit) -> Unit = remember(activity) {
            { context, song, newFileName, onResult -> activity.viewModel.renameSongFile(context, song, newFileName, onResult) }
        }
        // Only the folder count is passed, not the folder set; onExcludeFolder is not remembered,
        // so a new lambda is created on every recomposition.
        LibraryScreen(
            songs = songsValue,
            folderCount = folderUrisValue.size,
            isScanning = isScanningValue,
            playbackState = playbackStateValue,
            onPickFolder = onPickFolder,
            onRescan = onRescan,
            onPlayTrack = onPlayTrack,
            onTogglePlayPause = onTogglePlayPause,
            onSkipNext = onSkipNext,
            onSkipPrevious = onSkipPrevious,
            onOpenPlayer = onOpenPlayer,
            playlists = playlistsValue,
            onAddToPlaylist = onAddToPlaylist,
            onCreatePlaylist = onCreatePlaylist,
            onResetScan = onResetScan,
            onToggleFavorite = onToggleFavorite,
            onOpenSearch = onOpenSearch,
            onDeleteSong = onDeleteSong,
            onRenameSong = onRenameSong,
            fileOperationsEnabled = fileOperationsEnabled.value,
            libraryResetSignal = libraryResetSignal.value,
            onExcludeFolder = { activity.viewModel.excludeFolder(it) },
        )
    }
}
