/*
 * Renders the appearance section of a settings list: theme radio rows, a row of accent colour
 * swatches, tab bar position radio rows, and a heading with hint text about tab ordering. It keeps
 * no state of its own. The current theme, accent colour and tab bar position come in as
 * constructor values and only decide which option is marked, while every tap is reported through
 * the matching callback. The marks move only when the caller supplies a new instance with the
 * updated values.
 */
package com.bralevel.crossfadeplayer.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.bralevel.crossfadeplayer.data.TabBarPosition
import com.bralevel.crossfadeplayer.data.ThemeMode

/** アプリの外観（カラーテーマ・アクセントカラー・タブ関連）設定セクション。 */
internal class AppearanceSettingsItemContent(
    private val onTabBarPositionChange: (TabBarPosition) -> Unit,
    private val onThemeModeChange: (ThemeMode) -> Unit,
    private val themeMode: ThemeMode,
    private val onAccentColorChange: (Long) -> Unit,
    private val accentColor: Long,
    private val tabBarPosition: TabBarPosition,
) {
    /**
     * invoke is an operator extension on LazyItemScope, so it can only be called where that
     * receiver is in scope, such as inside a lazy list item block.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        Text("テーマ", style = MaterialTheme.typography.titleSmall, modifier = Modifier.padding(bottom = 4.dp))
        // Draws one row per ThemeMode entry, in declaration order. THEME_LABELS.getValue throws if
        // an entry has no label, so every mode needs one.
        ThemeMode.entries.forEach { mode ->
            Row(
                modifier = Modifier.fillMaxWidth().clickable { onThemeModeChange(mode) }.padding(vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The row's clickable and the radio button both call the same callback, so a tap
                // anywhere on the row reports that mode.
                RadioButton(selected = themeMode == mode, onClick = { onThemeModeChange(mode) })
                Text(THEME_LABELS.getValue(mode))
            }
        }

        Text("アクセントカラー", style = MaterialTheme.typography.titleSmall, modifier = Modifier.padding(top = 16.dp, bottom = 8.dp))
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Each swatch is a Long colour. toInt keeps its low 32 bits, which Color(Int) reads as
            // ARGB.
            ACCENT_SWATCHES.forEach { swatch ->
                Box(
                    modifier = Modifier
                        .size(36.dp)
                        .clip(CircleShape)
                        .background(Color(swatch.toInt()))
                        .clickable { onAccentColorChange(swatch) },
                    contentAlignment = Alignment.Center,
                ) {
                    // The check mark uses exact Long equality. If accentColor matches no swatch,
                    // none is marked, and equal duplicate swatches would all be marked.
                    if (swatch == accentColor) {
                        Icon(
                            imageVector = Icons.Filled.Check,
                            contentDescription = "選択中",
                            tint = Color.White,
                        )
                    }
                }
            }
        }

        Text("タブバーの位置", style = MaterialTheme.typography.titleSmall, modifier = Modifier.padding(top = 24.dp, bottom = 4.dp))
        // The two positions are written out one by one rather than looped over, so a new
        // TabBarPosition value would not appear here.
        Row(
            modifier = Modifier.fillMaxWidth().clickable { onTabBarPositionChange(TabBarPosition.TOP) }.padding(vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            RadioButton(selected = tabBarPosition == TabBarPosition.TOP, onClick = { onTabBarPositionChange(TabBarPosition.TOP) })
            Text("上部")
        }
        Row(
            modifier = Modifier.fillMaxWidth().clickable { onTabBarPositionChange(TabBarPosition.BOTTOM) }.padding(vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            RadioButton(selected = tabBarPosition == TabBarPosition.BOTTOM, onClick = { onTabBarPositionChange(TabBarPosition.BOTTOM) })
            Text("下部")
        }

        // This section ends with heading and hint text only and draws no arrow or eye controls
        // itself.
        Text("タブの並べ替え・表示", style = MaterialTheme.typography.titleSmall, modifier = Modifier.padding(top = 24.dp, bottom = 4.dp))
        Text(
            "矢印で順番を変更、目のアイコンで表示/非表示を切り替えられるよ",
            style = MaterialTheme.typography.bodySmall,
            modifier = Modifier.padding(bottom = 8.dp),
        )
    }
}
