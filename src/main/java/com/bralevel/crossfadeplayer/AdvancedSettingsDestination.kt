/*
 * Connects the advanced settings screen to the app's settings state and view model. Each
 * constructor State is read with .value during composition and passed to the screen as a plain
 * value, so the screen recomposes whenever any of those states changes. Each change callback
 * forwards the user's new value to the matching activity.viewModel setter, and the back action
 * pops the navigation back stack. The screen itself never writes a setting directly; updates come
 * back to it through the same State objects.
 */
package com.bralevel.crossfadeplayer

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.bralevel.crossfadeplayer.ui.settings.AdvancedSettingsScreen

/**
 * 詳細設定画面。表示値は各 State から読み、変更は ViewModel へ渡す。
 */
internal class AdvancedSettingsDestination(
    private val activity: MainActivity,
    private val navController: NavHostController,
    private val confirmExit: State<Boolean>,
    private val stopPlaybackOnAppSwipeAway: State<Boolean>,
    private val seekIntervalMs: State<Long>,
    private val excludedFolders: State<Set<String>>,
    private val folderUris: State<Set<String>>,
    private val queueSwipeToRemoveEnabled: State<Boolean>,
    private val playerSwipeGestureEnabled: State<Boolean>,
    private val fileOperationsEnabled: State<Boolean>,
    private val pauseResumeFadeEnabled: State<Boolean>,
    private val keepScreenOnForLyrics: State<Boolean>
) {
    /**
     * invoke lets an instance be called like a composable function with the scope and back stack
     * entry that a navigation destination lambda provides; neither argument is used here.
     */
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // Removing an entry from the excluded list calls includeFolder, so the folder is scanned
        // again rather than deleted, while removing from folderUris calls removeFolder.
        AdvancedSettingsScreen(
            confirmExit = confirmExit.value,
            onSetConfirmExit = { activity.viewModel.setConfirmExit(it) },
            stopPlaybackOnAppSwipeAway = stopPlaybackOnAppSwipeAway.value,
            onSetStopPlaybackOnAppSwipeAway = { activity.viewModel.setStopPlaybackOnAppSwipeAway(it) },
            seekIntervalMs = seekIntervalMs.value,
            onSetSeekIntervalMs = { activity.viewModel.setSeekIntervalMs(it) },
            excludedFolders = excludedFolders.value,
            onRemoveExcludedFolder = { activity.viewModel.includeFolder(it) },
            folderUris = folderUris.value,
            onRemoveFolder = { activity.viewModel.removeFolder(it) },
            queueSwipeToRemoveEnabled = queueSwipeToRemoveEnabled.value,
            onSetQueueSwipeToRemoveEnabled = { activity.viewModel.setQueueSwipeToRemoveEnabled(it) },
            playerSwipeGestureEnabled = playerSwipeGestureEnabled.value,
            onSetPlayerSwipeGestureEnabled = { activity.viewModel.setPlayerSwipeGestureEnabled(it) },
            fileOperationsEnabled = fileOperationsEnabled.value,
            onSetFileOperationsEnabled = { activity.viewModel.setFileOperationsEnabled(it) },
            pauseResumeFadeEnabled = pauseResumeFadeEnabled.value,
            onSetPauseResumeFadeEnabled = { activity.viewModel.setPauseResumeFadeEnabled(it) },
            keepScreenOnForLyrics = keepScreenOnForLyrics.value,
            onSetKeepScreenOnForLyrics = { activity.viewModel.setKeepScreenOnForLyrics(it) },
            onNavigateBack = { navController.popBackStack() }
        )
    }
}
