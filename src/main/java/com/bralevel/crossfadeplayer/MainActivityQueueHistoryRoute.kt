/*
 * Shows the queue history screen for one navigation destination, passing it the saved queues read
 * from shared state. It also passes back, resume, delete and delete-all callbacks. Resume passes
 * the chosen queue to resumeSavedQueue together with the playback settings holders, the controller
 * and playback state holders, the navigation controller and the library reset signal. Delete goes
 * to the queue history view model by queue id, and delete-all goes there as a single call.
 */
package com.bralevel.crossfadeplayer

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.bralevel.crossfadeplayer.data.QueueEndBehavior
import com.bralevel.crossfadeplayer.data.SavedQueue
import com.bralevel.crossfadeplayer.data.SongEndBehavior
import com.bralevel.crossfadeplayer.playback.CrossfadeController
import com.bralevel.crossfadeplayer.playback.CrossfadeState
import com.bralevel.crossfadeplayer.ui.player.QueueHistoryScreen

/** Queue history route. Resuming a saved queue goes through resumeSavedQueue. */
internal class MainActivityQueueHistoryRoute(
    private val navController: NavHostController,
    private val activity: MainActivity,
    private val crossfadeDurationMs: State<Long>,
    private val playbackSpeed: State<Float>,
    private val playbackPitch: State<Float>,
    private val pauseResumeFadeEnabled: State<Boolean>,
    private val songEndBehavior: State<SongEndBehavior>,
    private val queueEndBehavior: State<QueueEndBehavior>,
    private val equalizerEnabled: State<Boolean>,
    private val equalizerBandLevels: State<List<Int>>,
    private val savedQueues: State<List<SavedQueue>>,
    private val controller: MutableState<CrossfadeController?>,
    private val playbackState: MutableState<CrossfadeState>,
    private val libraryResetSignal: MutableState<Int>
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val queues = savedQueues.value
        // popBackStack returns a Boolean; the trailing Unit discards it so the callback's type is
        // () -> Unit.
        val onBack = remember(navController) { { navController.popBackStack(); Unit } }
        // The remember keys are the State holder objects, not their values, so changing a setting
        // does not rebuild this lambda; the holders themselves are passed on instead of values
        // read here. The controller, playbackState and libraryResetSignal holders are captured
        // without being listed as keys.
        val onResume = remember(activity, crossfadeDurationMs, playbackSpeed, playbackPitch, pauseResumeFadeEnabled, songEndBehavior, queueEndBehavior, equalizerEnabled, equalizerBandLevels, navController) { { queue: SavedQueue -> resumeSavedQueue(activity, queue, controller, playbackState, crossfadeDurationMs, playbackSpeed, playbackPitch, pauseResumeFadeEnabled, songEndBehavior, queueEndBehavior, equalizerEnabled, equalizerBandLevels, navController, libraryResetSignal); Unit } }
        // Only the queue's id is passed to the view model.
        val onDelete = remember(activity) { { queue: SavedQueue -> activity.queueHistoryViewModel.deleteQueue(queue.id); Unit } }
        val onDeleteAll = remember(activity) { { activity.queueHistoryViewModel.deleteAllQueues(); Unit } }
        QueueHistoryScreen(queues, onBack, onResume, onDelete, onDeleteAll)
    }
}
