/*
 * Connects the equalizer screen to both the view model and the bound playback service. Each change
 * is stored in the view model and, when a binder exists, applied to the service at once.
 */
package com.bralevel.crossfadeplayer

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.bralevel.crossfadeplayer.ui.player.PlaybackExtrasScreen

internal class PlaybackExtrasContent(
    private val activity: MainActivity,
    private val equalizerBandLevels: State<List<Int>>,
    private val equalizerEnabled: State<Boolean>,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // Each callback pairs the new value with the current state of the other setting. Toggling
        // resends the stored band levels, and a band change resends the current enabled flag. With
        // no binder, only the view model is updated and band info comes back null.
        PlaybackExtrasScreen(
        equalizerEnabled = equalizerEnabled.value,
        onEqualizerEnabledChange = {
            activity.viewModel.setEqualizerEnabled(it)
            activity.binder?.applyEqualizerSettings(
                enabled = it,
                bandLevels = equalizerBandLevels.value,
            )
        },
        equalizerBandLevels = equalizerBandLevels.value,
        onEqualizerBandLevelsChange = { levels ->
            activity.viewModel.setEqualizerBandLevels(levels)
            activity.binder?.applyEqualizerSettings(
                enabled = equalizerEnabled.value,
                bandLevels = levels,
            )
        },
        getEqualizerBandInfo = { activity.binder?.getEqualizerBandInfo() },
        onBack = { navController.popBackStack() },
    )
    }
}
