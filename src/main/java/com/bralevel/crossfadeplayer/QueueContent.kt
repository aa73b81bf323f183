/*
 * Feeds the queue screen from the current crossfade controller and playback state. Clicks and
 * removals go to that controller, and back navigation goes to the player tab.
 */
package com.bralevel.crossfadeplayer

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.bralevel.crossfadeplayer.playback.CrossfadeController
import com.bralevel.crossfadeplayer.playback.CrossfadeState
import com.bralevel.crossfadeplayer.ui.player.QueueScreen

internal class QueueContent(
    private val navController: NavHostController,
    private val controllerState: MutableState<CrossfadeController?>,
    private val playbackState: MutableState<CrossfadeState>,
    private val libraryResetSignal: MutableState<Int>,
    private val queueSwipeToRemoveEnabled: State<Boolean>,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // A null controller gives an empty track list, and clicks or removals then do nothing.
        // Indices from the screen pass to the controller unchanged, and the highlighted row comes
        // from the playback state's queue index. History opens the queue_history route on top of
        // the queue.
        QueueScreen(
        tracks = controllerState.value?.tracks.orEmpty(),
        currentIndex = playbackState.value.queueIndex,
        onBack = { navigateToTab(navController, libraryResetSignal, "player") },
        onTrackClick = { index -> controllerState.value?.playFromIndex(index) },
        onOpenHistory = { navController.navigate("queue_history") },
        onRemoveTrack = { index -> controllerState.value?.removeTrack(index) },
        swipeToRemoveEnabled = queueSwipeToRemoveEnabled.value,
    )
    }
}
