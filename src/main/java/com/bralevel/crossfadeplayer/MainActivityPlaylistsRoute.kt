/*
 * Shows the playlists screen for one navigation destination. It passes the current playlist list
 * from shared state and three callbacks: one creates a playlist through the playlist view model,
 * and two navigate to a regular or auto playlist route.
 */
package com.bralevel.crossfadeplayer

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.bralevel.crossfadeplayer.data.AutoPlaylistType
import com.bralevel.crossfadeplayer.data.Playlist
import com.bralevel.crossfadeplayer.ui.playlist.PlaylistsScreen

/** Playlists route: creating playlists and opening regular or auto playlists. */
internal class MainActivityPlaylistsRoute(
    private val activity: MainActivity,
    private val navController: NavHostController,
    private val playlists: State<List<Playlist>>
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Reading the State value here subscribes this composable to the list, so the screen
        // recomposes when the playlists change.
        val currentPlaylists = playlists.value
        // Keyed on the activity, so the same lambda instance is kept across recompositions; the
        // trailing Unit makes the lambda's type (String) -> Unit.
        val onCreate = remember(activity) { { name: String -> activity.playlistViewModel.createPlaylist(name); Unit } }
        val onOpen = remember(navController) { { id: Long -> navController.navigate("playlist_detail/$id"); Unit } }
        // The route uses the enum constant's name, so renaming a constant changes the route string
        // built for it.
        val onAutoOpen = remember(navController) { { type: AutoPlaylistType -> navController.navigate("auto_playlist/${type.name}"); Unit } }
        PlaylistsScreen(currentPlaylists, onCreate, onOpen, onAutoOpen)
    }
}
