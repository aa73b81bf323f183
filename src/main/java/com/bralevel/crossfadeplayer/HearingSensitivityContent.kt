/*
 * Connects the hearing-sensitivity settings screen to the activity. The class keeps state holders
 * and a navigation controller, and each composition reads their current values and gives the
 * screen callbacks that forward edits to the activity's view model.
 */
package com.bralevel.crossfadeplayer

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.bralevel.crossfadeplayer.data.CustomBackgroundSound
import com.bralevel.crossfadeplayer.data.HearingSensitivityPreset
import com.bralevel.crossfadeplayer.ui.player.HearingSensitivitySettingsScreen

/**
 * The State parameters are read only inside invoke, so the screen receives current values on each
 * recomposition rather than values fixed when the class was built.
 */
internal class HearingSensitivityContent(
    private val activity: MainActivity,
    private val navController: NavHostController,
    private val crossfadeDurationMsState: State<Long>,
    private val presetsState: State<List<HearingSensitivityPreset>>,
    private val customBackgroundSoundsState: State<List<CustomBackgroundSound>>,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // Adding a custom sound opens the activity's document picker, limited to audio MIME types,
        // instead of calling the view model. Preset edits and sound removal go straight to the
        // view model, and back pops one navigation entry.
        HearingSensitivitySettingsScreen(
        crossfadeDurationMs = crossfadeDurationMsState.value,
        onCrossfadeDurationChange = { activity.viewModel.setCrossfadeDurationMs(it) },
        presets = presetsState.value,
        onAddPreset = { name, mode, selection, volume, durationMs ->
            activity.viewModel.addPreset(name, mode, selection, volume, durationMs)
        },
        onUpdatePreset = { activity.viewModel.updatePreset(it) },
        onRemovePreset = { activity.viewModel.removePreset(it) },
        customBackgroundSounds = customBackgroundSoundsState.value,
        onAddCustomBackgroundSound = { activity.openCustomSoundFile.launch(arrayOf("audio/*")) },
        onRemoveCustomBackgroundSound = { activity.viewModel.removeCustomBackgroundSound(it) },
        onBack = { navController.popBackStack() },
    )
    }
}
