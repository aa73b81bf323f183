/*
 * Adds one lazy-list item per preset, each rendered either as a summary row with edit and delete
 * buttons or, when its id equals editingPresetIdState, as a titled editor form. The shared
 * MutableState holds one id or null, so at most one preset is in edit mode at a time. The edit
 * button sets that id, and both cancel and save clear it. Saving passes a copy of the preset with
 * the edited fields to onUpdatePreset.
 */
package com.bralevel.crossfadeplayer.ui.player

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.bralevel.crossfadeplayer.data.CustomBackgroundSound
import com.bralevel.crossfadeplayer.data.HearingSensitivityPreset

internal fun LazyListScope.hearingSensitivityPresetItemContent(
    items: List<HearingSensitivityPreset>,
    customBackgroundSounds: List<CustomBackgroundSound>,
    onAddCustomBackgroundSound: () -> Unit,
    onRemoveCustomBackgroundSound: (String) -> Unit,
    onUpdatePreset: (HearingSensitivityPreset) -> Unit,
    editingPresetIdState: MutableState<String?>,
    onRemovePreset: (HearingSensitivityPreset) -> Unit
) {
    items(items) { preset ->
        if (editingPresetIdState.value == preset.id) {
            // The preset being edited is shown as an editor form instead of a summary row
            Text(
                "「${preset.name}」を編集",
                modifier = Modifier.padding(top = 8.dp, bottom = 8.dp),
                style = MaterialTheme.typography.titleSmall
            )
            // Remembered without keys because it only captures the state object; clearing the id
            // makes this item recompose as the summary row.
            val onCancel = remember { { editingPresetIdState.value = null } }
            // The save callback is remembered per onUpdatePreset and preset, so the copy starts
            // from the current preset; copy keeps the id and any fields not edited here.
            PresetEditorForm(
                preset,
                customBackgroundSounds,
                onAddCustomBackgroundSound,
                onRemoveCustomBackgroundSound,
                onCancel,
                remember(onUpdatePreset, preset) {
                    { name, mode, backgroundSoundSelection, backgroundVolume, transitionDurationMs ->
                        onUpdatePreset(
                            preset.copy(
                                name = name,
                                mode = mode,
                                backgroundVolume = backgroundVolume,
                                transitionDurationMs = transitionDurationMs,
                                backgroundSoundSelection = backgroundSoundSelection
                            )
                        )
                        // Edit mode ends only after the update has been handed to onUpdatePreset.
                        editingPresetIdState.value = null
                    }
                }
            )
            // Separates the open editor from the following items.
            HorizontalDivider(modifier = Modifier.padding(vertical = 16.dp))
        } else {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 8.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column {
                    Text(preset.name, style = MaterialTheme.typography.bodyLarge)
                    // getValue throws if the mode has no entry in PRESET_MODE_LABELS, so every
                    // mode must have a label there.
                    val modeLabel = PRESET_MODE_LABELS.getValue(preset.mode)
                    // toInt truncates toward zero, so a volume of 0.755 gives 75%.
                    val volumePercent = (preset.backgroundVolume * 100).toInt()
                    val sec = preset.transitionDurationMs / 1000
                    Text(
                        "$modeLabel / 音量$volumePercent% / ${sec}秒",
                        style = MaterialTheme.typography.bodySmall
                    )
                }
                Row {
                    // Keyed on preset so the lambda sets the id of the preset currently at this
                    // position.
                    val onStartEdit = remember(preset) { { editingPresetIdState.value = preset.id } }
                    IconButton(onClick = onStartEdit) {
                        Icon(Icons.Default.Edit, contentDescription = "${preset.name}を編集")
                    }
                    // Rebuilt when either the callback or the preset changes, so deletion targets
                    // the preset now shown.
                    val onRemove = remember(onRemovePreset, preset) { { onRemovePreset(preset) } }
                    IconButton(onClick = onRemove) {
                        Icon(Icons.Default.Delete, contentDescription = "${preset.name}を削除")
                    }
                }
            }
        }
    }
}
