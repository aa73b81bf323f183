/*
 * Renders a thin status strip that shows and toggles the hearing-sensitivity mode and opens a
 * dialog for choosing a preset. The enabled flag, the preset list and the active preset id all
 * come from the caller, and the strip only reports changes through the callbacks, so it shows a
 * new choice only after the caller passes it back. The one piece of state kept here is whether the
 * preset dialog is open. The gear icon and the trailing labelled entry only forward taps to their
 * navigation callbacks.
 */
package com.bralevel.crossfadeplayer.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.unit.dp
import com.bralevel.crossfadeplayer.data.HearingSensitivityPreset

@Composable
fun HearingSensitivityBar(
    hearingSensitivityModeEnabled: Boolean,
    onHearingSensitivityModeEnabledChange: (Boolean) -> Unit,
    presets: List<HearingSensitivityPreset>,
    activePresetId: String?,
    onActivePresetIdChange: (String?) -> Unit,
    onOpenHearingSensitivitySettings: () -> Unit,
    onOpenSettingsHub: () -> Unit
) {
    // Held with remember, so it survives recomposition but not a configuration change, after which
    // the dialog starts closed.
    var showPresetPicker by remember { mutableStateOf(false) }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .padding(horizontal = 12.dp, vertical = 2.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        Text("聴覚過敏モード", style = MaterialTheme.typography.labelSmall)
        // Modifier.scale shrinks only what is drawn, so the Switch still takes its full-size
        // layout space in the row.
        Switch(
            checked = hearingSensitivityModeEnabled,
            onCheckedChange = onHearingSensitivityModeEnabledChange,
            modifier = Modifier.scale(0.7f)
        )
        // When the mode is off, a weighted Spacer takes the place of the preset name, so the icons
        // stay pushed to the right edge either way.
        if (hearingSensitivityModeEnabled) {
            // If activePresetId is null, or no preset has that id (for example a preset that was
            // removed), find returns null and the no-preset label is shown. A stale id therefore
            // looks the same as choosing no preset.
            val activePreset = presets.find { it.id == activePresetId }
            val activePresetName = activePreset?.name ?: "クロスフェードのみ"
            Text(
                activePresetName,
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.primary,
                modifier = Modifier
                    .weight(1f)
                    .clickable { showPresetPicker = true }
            )
        } else {
            Spacer(modifier = Modifier.weight(1f))
        }
        Icon(
            Icons.Filled.Settings,
            contentDescription = "聴覚過敏モードの設定",
            modifier = Modifier
                .size(18.dp)
                .clickable(onClick = onOpenHearingSensitivitySettings)
        )
        // The whole icon-and-text row is a single tap target. The icon has no content description
        // because the text next to it already labels the entry.
        Row(
            modifier = Modifier.clickable(onClick = onOpenSettingsHub).padding(start = 4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(Icons.Filled.Tune, contentDescription = null, modifier = Modifier.size(16.dp))
            Text("設定", style = MaterialTheme.typography.labelSmall, modifier = Modifier.padding(start = 2.dp))
        }
    }
    if (showPresetPicker) {
        // Dismissing the dialog or pressing the confirm button only closes it and never changes
        // the selection.
        AlertDialog(
            onDismissRequest = { showPresetPicker = false },
            confirmButton = {
                TextButton(onClick = { showPresetPicker = false }) { Text("閉じる") }
            },
            title = { Text("聴覚過敏モード・プリセット") },
            text = {
                Column {
                    // The first row stands for choosing no preset, which is reported as a null id.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
                                // The choice is reported and the dialog closes at once. The radio
                                // mark is driven by activePresetId from the caller, so it is not
                                // updated locally.
                                onActivePresetIdChange(null)
                                showPresetPicker = false
                            }
                            .padding(vertical = 4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The RadioButton repeats the row's handler, so a tap on either the button
                        // or the rest of the row selects the same option.
                        RadioButton(
                            selected = activePresetId == null,
                            onClick = {
                                onActivePresetIdChange(null)
                                showPresetPicker = false
                            }
                        )
                        Text("クロスフェードのみ")
                    }
                    // One row is drawn per preset, in list order. If two presets shared an id,
                    // both of their radio buttons would show as selected.
                    presets.forEach { p ->
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable {
                                    onActivePresetIdChange(p.id)
                                    showPresetPicker = false
                                }
                                .padding(vertical = 4.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            RadioButton(
                                selected = activePresetId == p.id,
                                onClick = {
                                    onActivePresetIdChange(p.id)
                                    showPresetPicker = false
                                }
                            )
                            Text(p.name)
                        }
                    }
                }
            }
        )
    }
}
