package com.bralevel.crossfadeplayer.ui.settings

import androidx.compose.runtime.Composer
import com.bralevel.crossfadeplayer.data.TabBarPosition
import com.bralevel.crossfadeplayer.data.ThemeMode

/**
 * Holds the screen's arguments so the screen can be composed again with them.
 */
class AppearanceSettingsScreenRecomposeLambda(
    val themeMode: ThemeMode,
    val onThemeModeChange: (ThemeMode) -> Unit,
    val color: Long,
    val onColorChange: (Long) -> Unit,
    val tabBarPosition: TabBarPosition,
    val onTabBarPositionChange: (TabBarPosition) -> Unit,
    val tabOrder: List<String>,
    val onTabOrderChange: (List<String>) -> Unit,
    val hiddenTabs: Set<String>,
    val onHiddenTabsChange: (Set<String>) -> Unit,
    val onBack: () -> Unit,
    val changed: Int,
    val defaults: Int
) : (Composer, Int) -> Unit {

    override fun invoke(composer: Composer, changedFlags: Int) {
        // Passes the arguments captured at construction, including the stored changed and defaults
        // values, with this call's composer and flags. Nothing captured is updated, so every call
        // reuses the same values.
        return restartAppearanceSettingsScreen(themeMode, onThemeModeChange, color, onColorChange, tabBarPosition, onTabBarPositionChange, tabOrder, onTabOrderChange, hiddenTabs, onHiddenTabsChange, onBack, changed, defaults, composer, changedFlags)
    }
}
