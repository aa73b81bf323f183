/*
 * Draws the advanced settings section of a lazy list: two app-behaviour switches, a seek-interval
 * slider, a set of per-feature switches and the heading for the registered-folder list. Every
 * control only displays the value passed in and reports changes through its matching callback, so
 * the caller owns and persists all settings. The slider is the one control that keeps its own
 * state: while dragging, it writes into the shared `draggingSeekMs`, and it hands the final value
 * to `onSeekIntervalChange` once, when the finger lifts. `FeatureToggleRow` gives the feature
 * switches the same label-plus-switch layout as the rows above them.
 */
package com.bralevel.crossfadeplayer.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun LazyItemScope.AdvancedSettingsItem(
    shownSeekMs: Long,
    onSeekIntervalChange: (Long) -> Unit,
    // ジェスチャー機能のオン/オフ(キューのスワイプ削除・再生画面のスワイプ操作)。
    queueSwipeToRemoveEnabled: Boolean,
    onQueueSwipeToRemoveEnabledChange: (Boolean) -> Unit,
    playerSwipeGestureEnabled: Boolean,
    onPlayerSwipeGestureEnabledChange: (Boolean) -> Unit,
    fileOperationsEnabled: Boolean,
    onFileOperationsEnabledChange: (Boolean) -> Unit,
    pauseResumeFadeEnabled: Boolean,
    onPauseResumeFadeEnabledChange: (Boolean) -> Unit,
    keepScreenOnForLyrics: Boolean,
    onKeepScreenOnForLyricsChange: (Boolean) -> Unit,
    confirmExit: Boolean,
    onConfirmExitChange: (Boolean) -> Unit,
    stopPlaybackOnAppSwipeAway: Boolean,
    onStopPlaybackOnAppSwipeAwayChange: (Boolean) -> Unit,
    draggingSeekMs: MutableState<Long?>
) {
    // 「戻るボタンで確認」スイッチ
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A weight of 1 makes the label fill whatever width the switch leaves, so a long label
        // wraps instead of pushing the switch off the right edge.
        Text(
            "戻るボタンでアプリを閉じる時に確認する",
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.bodyLarge
        )
        Switch(
            checked = confirmExit,
            onCheckedChange = onConfirmExitChange
        )
    }
    // 「最近使ったアプリ画面からスワイプで再生を止める」スイッチ。
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The column takes the weighted width so that both the title and the smaller explanation
        // line wrap to the left of the switch.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                "最近使ったアプリからスワイプで消したら再生も止める",
                style = MaterialTheme.typography.bodyLarge
            )
            Text(
                "オフにすると、アプリを閉じても曲や背景音の再生はバックグラウンドで続くよ",
                style = MaterialTheme.typography.bodySmall
            )
        }
        Switch(
            checked = stopPlaybackOnAppSwipeAway,
            onCheckedChange = onStopPlaybackOnAppSwipeAwayChange
        )
    }
    Text(
        "早送り・巻き戻しの間隔",
        modifier = Modifier.padding(top = 24.dp, bottom = 4.dp),
        style = MaterialTheme.typography.titleSmall
    )
    // Integer division drops the remainder, so 12500 ms would show as "12秒"; values picked with
    // the slider are always whole multiples of 5000 ms.
    Text("${shownSeekMs / 1000}秒", style = MaterialTheme.typography.bodyMedium)
    // Four steps inside the range give six stops: 5000, 10000, 15000, 20000, 25000 and 30000 ms,
    // each 5000 ms apart.
    val sliderSteps = 4
    val sliderRange: ClosedFloatingPointRange<Float> = 5000f..30000f
    // ドラッグ中は一時値だけ更新し、指を離した時に一度だけ確定する
    val onDragValueChange: (Float) -> Unit = remember {
        { value -> draggingSeekMs.value = value.toLong() }
    }
    // Keyed on the callback so that a new `onSeekIntervalChange` from the caller is captured here
    // rather than the one from the first composition.
    val onDragFinished: () -> Unit = remember(onSeekIntervalChange) {
        {
            // If no drag value was recorded, `draggingSeekMs` is still null and nothing is
            // committed.
            draggingSeekMs.value?.let { onSeekIntervalChange(it) }
            // Resetting to null after the commit leaves no temporary value behind for the next
            // drag.
            draggingSeekMs.value = null
        }
    }
    // The slider position comes from `shownSeekMs`, not from `draggingSeekMs`, so it only moves
    // during a drag if the caller builds `shownSeekMs` from the temporary value; `toLong()` on the
    // dragged float drops any fraction.
    Slider(
        value = shownSeekMs.toFloat(),
        onValueChange = onDragValueChange,
        valueRange = sliderRange,
        steps = sliderSteps,
        onValueChangeFinished = onDragFinished
    )

    // 各機能の個別オン/オフ。
    Text(
        "機能のオン/オフ",
        modifier = Modifier.padding(top = 24.dp, bottom = 4.dp),
        style = MaterialTheme.typography.titleSmall
    )
    Text(
        "それぞれ個別にオン/オフを切り替えられるよ",
        modifier = Modifier.padding(bottom = 8.dp),
        style = MaterialTheme.typography.bodySmall
    )
    // Each switch below passes its state and callback through unchanged; toggling one does not
    // affect the others.
    FeatureToggleRow(
        label = "キューで右にスワイプして曲を取り除く",
        checked = queueSwipeToRemoveEnabled,
        onCheckedChange = onQueueSwipeToRemoveEnabledChange
    )
    FeatureToggleRow(
        label = "再生画面で上下にスワイプして次/前の曲",
        checked = playerSwipeGestureEnabled,
        onCheckedChange = onPlayerSwipeGestureEnabledChange
    )
    FeatureToggleRow(
        label = "曲一覧のファイル操作(名前変更・削除)メニュー",
        checked = fileOperationsEnabled,
        onCheckedChange = onFileOperationsEnabledChange
    )
    FeatureToggleRow(
        label = "一時停止/再生の時にフェードする",
        checked = pauseResumeFadeEnabled,
        onCheckedChange = onPauseResumeFadeEnabledChange
    )
    FeatureToggleRow(
        label = "歌詞表示中は画面を消さない",
        checked = keepScreenOnForLyrics,
        onCheckedChange = onKeepScreenOnForLyricsChange
    )

    // 登録フォルダの見出しと説明
    Text(
        "登録フォルダ",
        modifier = Modifier.padding(top = 24.dp, bottom = 4.dp),
        style = MaterialTheme.typography.titleSmall
    )
    Text(
        "ライブラリから外すだけで、ファイル自体は消えないよ",
        modifier = Modifier.padding(bottom = 4.dp),
        style = MaterialTheme.typography.bodySmall
    )
}

/** ラベルとスイッチ 1 つの行。 */
@Composable
internal fun FeatureToggleRow(
    label: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit
) {
    // The same weighted-label and trailing-switch arrangement as the exit-confirmation row, so
    // every switch in this section lines up on the right.
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(label, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
        Switch(checked = checked, onCheckedChange = onCheckedChange)
    }
}
