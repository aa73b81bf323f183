/*
 * Lays out a settings card of a title, an explanation, minus/plus buttons around the current
 * seconds, and a slider, all kept within 1–20 seconds. The buttons send the committed duration
 * plus or minus one second straight to the callback. The slider instead writes rounded values into
 * the caller's draggingCrossfadeMs during a drag and hands that value to the callback only when
 * the drag ends. The seconds text and slider position both read shownCrossfadeMs, not
 * crossfadeDurationMs.
 */
package com.bralevel.crossfadeplayer.ui.player

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt

/** 聴覚過敏モードの説明＋クロスフェード時間スライダー。 */
@Composable
internal fun ColumnScope.HearingSensitivityCrossfadeContent(
    shownCrossfadeMs: Long,
    crossfadeDurationMs: Long,
    onCrossfadeDurationChange: (Long) -> Unit,
    draggingCrossfadeMs: MutableState<Long?>
) {
    Column(modifier = Modifier.padding(12.dp)) {
        Text(
            "登録した設定を選んでいない時だけの秒数",
            style = MaterialTheme.typography.titleSmall
        )
        Text(
            "聴覚過敏モードはオンだけど、上の「登録した設定」から何も選んでいない時に使われる、クロスフェードだけの秒数だよ。ふだんは登録した設定を選んでいれば気にしなくて大丈夫。",
            style = MaterialTheme.typography.bodySmall,
            modifier = Modifier.padding(top = 4.dp, bottom = 8.dp)
        )
        // ±ボタンは1秒刻みで、1〜20秒の範囲に収める。
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Keyed on the duration so the lambda captures the current value; for example, 1500 ms
            // minus 1000 gives 500, which is clamped up to 1000.
            val decrease = remember(onCrossfadeDurationChange, crossfadeDurationMs) {
                { onCrossfadeDurationChange((crossfadeDurationMs - 1000L).coerceAtLeast(1000L)) }
            }
            // Disabled at exactly 1000 ms, where a decrease would clamp back to the same value.
            IconButton(onClick = decrease, enabled = crossfadeDurationMs > 1000L) { Icon(Icons.Default.Remove, "秒数を減らす") }
            // Integer division drops the remainder, so 1500 ms shows as 1秒.
            Text(text = "${shownCrossfadeMs / 1000}秒", style = MaterialTheme.typography.bodyMedium)
            // Same as decrease: 19500 ms plus 1000 gives 20500, which is clamped down to 20000.
            val increase = remember(onCrossfadeDurationChange, crossfadeDurationMs) {
                { onCrossfadeDurationChange((1000L + crossfadeDurationMs).coerceAtMost(20000L)) }
            }
            IconButton(onClick = increase, enabled = crossfadeDurationMs < 20000L) { Icon(Icons.Default.Add, "秒数を増やす") }
        }
        // 触ってる最中は“手元の値”を1秒単位で即反映。放したらコールバックで確定して手元の値を消す。
        val onValueChange = remember { { v: Float -> draggingCrossfadeMs.value = (v / 1000.0f).roundToInt() * 1000L } }
        // Reads the drag state when it is called, so only the callback is a key; with no drag
        // value nothing is sent, and the state is cleared either way.
        val onFinished = remember(onCrossfadeDurationChange) {
            { draggingCrossfadeMs.value?.let(onCrossfadeDurationChange); draggingCrossfadeMs.value = null }
        }
        // 18 steps plus both ends give 20 stops, one per whole second; during a drag, 7400 rounds
        // to 7000.
        Slider(
            value = shownCrossfadeMs.toFloat(),
            onValueChange = onValueChange,
            valueRange = 1000.0f..20000.0f,
            steps = 18,
            onValueChangeFinished = onFinished
        )
    }
}
