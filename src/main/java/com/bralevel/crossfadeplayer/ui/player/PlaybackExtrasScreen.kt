/*
 * Shows an equalizer screen with a back header, an on/off switch and one slider per frequency
 * band, all held by the caller and passed in as values and callbacks. Band metadata is fetched
 * once through getEqualizerBandInfo when the screen first appears, and again whenever the switch
 * is turned on. Sliders keep their value locally while dragging and report a full list of band
 * levels only when the drag ends.
 */
package com.bralevel.crossfadeplayer.ui.player

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowLeft
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.bralevel.crossfadeplayer.playback.EqualizerBandInfo
import kotlin.math.roundToInt

@Composable
fun PlaybackExtrasScreen(
    equalizerEnabled: Boolean,
    onEqualizerEnabledChange: (Boolean) -> Unit,
    equalizerBandLevels: List<Int>,
    onEqualizerBandLevelsChange: (List<Int>) -> Unit,
    getEqualizerBandInfo: () -> EqualizerBandInfo?,
    onBack: () -> Unit,
) {
    // バンド情報は初回表示時に取得
    var bandInfo by remember { mutableStateOf<EqualizerBandInfo?>(null) }
    // The Unit key runs this effect once when the screen enters composition, so later
    // recompositions do not fetch the band info again.
    LaunchedEffect(Unit) {
        bandInfo = getEqualizerBandInfo()
    }

    Scaffold { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // カスタムヘッダー
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Leaving the screen is handled entirely by the caller's onBack.
                IconButton(onClick = onBack) {
                    Icon(Icons.Default.KeyboardArrowLeft, contentDescription = "Back")
                }
                Text("イコライザー", style = MaterialTheme.typography.titleMedium)
            }

            // The list content lambda is rebuilt only when one of these keys changes, so it always
            // reads current state and callbacks.
            val equalizerContent = remember(
                equalizerEnabled,
                onEqualizerEnabledChange,
                getEqualizerBandInfo,
                equalizerBandLevels,
                onEqualizerBandLevelsChange,
            ) {
                fun LazyListScope.() {
                    item {
                        Switch(
                            checked = equalizerEnabled,
                            onCheckedChange = { enabled ->
                                onEqualizerEnabledChange(enabled)
                                if (enabled) {
                                    // Band info is fetched again here so sliders reflect the
                                    // equalizer after it has been switched on.
                                    bandInfo = getEqualizerBandInfo()
                                }
                            },
                        )
                    }
                    // When disabled, the list holds only the switch.
                    if (equalizerEnabled) {
                        val info = bandInfo
                        if (info == null) {
                            // While band info is still null, the list holds the switch and one
                            // empty item.
                            item {}
                        } else {
                            val bands = info.centerFreqsHz
                            // Each band gets its own dragging state, remembered per item position.
                            itemsIndexed(bands) { index, freq ->
                                // ドラッグ中の値は操作確定まで保持
                                var dragging by remember { mutableStateOf<Int?>(null) }
                                // A live drag value takes priority over the stored level, and a
                                // band with no stored level shows 0, e.g. levels [300, -200] with
                                // three bands shows 0 on the third slider.
                                val level = dragging ?: equalizerBandLevels.getOrElse(index) { 0 }
                                Column(modifier = Modifier.fillMaxWidth()) {
                                    Text("$freq Hz")
                                    // The slider's range comes from the band info's minLevel and
                                    // maxLevel.
                                    Slider(
                                        value = level.toFloat(),
                                        onValueChange = { dragging = it.roundToInt() },
                                        onValueChangeFinished = {
                                            dragging?.let { newLevel ->
                                                onEqualizerBandLevelsChange(
                                                    List(bands.size) { i ->
                                                        if (i == index) newLevel else equalizerBandLevels.getOrElse(i) { 0 }
                                                    }
                                                )
                                            }
                                            dragging = null
                                        },
                                        valueRange = info.minLevel.toFloat()..info.maxLevel.toFloat(),
                                    )
                                }
                            }
                        }
                    }
                }
            }

            // The header stays fixed while this list scrolls below it.
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 16.dp),
                content = equalizerContent,
            )
        }
    }
}
