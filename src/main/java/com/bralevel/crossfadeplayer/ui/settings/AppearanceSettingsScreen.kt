/*
 * Draws the appearance settings page: a fixed header with a back button and title, then a
 * scrolling list with the theme, accent and tab-bar controls followed by one row per tab. The
 * screen keeps no state of its own. Every current value arrives as a parameter and every change
 * leaves through the matching callback. The caller must store the new value and recompose before
 * the screen shows it.
 */
package com.bralevel.crossfadeplayer.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.bralevel.crossfadeplayer.data.TabBarPosition
import com.bralevel.crossfadeplayer.data.ThemeMode

/**
 * Maps each ThemeMode to its on-screen label; looking up a mode that is not a key here returns
 * null.
 */
internal val THEME_LABELS: Map<ThemeMode, String> = mapOf(
    ThemeMode.LIGHT to "ライトテーマ",
    ThemeMode.DARK to "ダークテーマ",
    ThemeMode.BLACK_AMOLED to "ブラック(AMOLED)",
    ThemeMode.AUTO_TIME to "時間(昼/夜)に応じて変更する",
    ThemeMode.SYSTEM to "システムのテーマに従う",
)

// Accent colour choices as ARGB values
internal val ACCENT_SWATCHES: List<Long> = listOf(
    0xFF6750A4, 0xFF4CAF50, 0xFF2196F3, 0xFFFF9800, 0xFFE91E63, 0xFF009688, 0xFF795548, 0xFF607D8B,
)

/**
 * Maps tab ids to display labels; unlike the two values above, this map is public.
 */
val TAB_LABELS: Map<String, String> = mapOf("library" to "フォルダ", "player" to "再生", "queue" to "キュー", "album" to "アルバム", "artist" to "アーティスト", "genre" to "ジャンル", "playlists" to "プレイリスト")

/**
 * Each value parameter is paired with an on-change callback, and this function only forwards them
 * to the child items.
 */
@Composable
fun AppearanceSettingsScreen(
    themeMode: ThemeMode,
    onThemeModeChange: (ThemeMode) -> Unit,
    accentColor: Long,
    onAccentColorChange: (Long) -> Unit,
    tabBarPosition: TabBarPosition,
    onTabBarPositionChange: (TabBarPosition) -> Unit,
    tabOrder: List<String>,
    onTabOrderChange: (List<String>) -> Unit,
    hiddenTabs: Set<String>,
    onHiddenTabsChange: (Set<String>) -> Unit,
    onBack: () -> Unit,
) {
    // The Scaffold's padding is applied to the Column so the content stays clear of the insets the
    // Scaffold reserves.
    Scaffold { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(16.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // onBack is passed straight through, so leaving the screen is left entirely to the
                // caller.
                IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "戻る") }
                Text("外観", style = MaterialTheme.typography.titleMedium)
            }

            // fillMaxSize takes the height left after the header row, so only this list scrolls
            // and the header stays in place.
            LazyColumn(modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
                // The object is built and then invoke() runs with it as receiver, inside this
                // single lazy item.
                item {
                    // Arguments are positional, so they follow AppearanceSettingsItemContent's own parameter
                    // order, not this screen's.
                    with(AppearanceSettingsItemContent(
                        onTabBarPositionChange,
                        onThemeModeChange,
                        themeMode,
                        onAccentColorChange,
                        accentColor,
                        tabBarPosition,
                    )) { invoke() }
                }

                // Every entry in tabOrder gets a row, including those listed in hiddenTabs,
                // because the list is not filtered here. Each row receives the whole list and its
                // own index, so it identifies its tab by position.
                itemsIndexed(tabOrder) { index, tab ->
                    AppearanceTabItem(
                        items = tabOrder,
                        hiddenTabs = hiddenTabs,
                        tabOrder = tabOrder,
                        onTabOrderChange = onTabOrderChange,
                        onHiddenTabsChange = onHiddenTabsChange,
                    )(this, index)
                }
            }
        }
    }
}
