/*
 * Shows the appearance settings screen as a navigation destination. Each composition reads the
 * five State holders, so a change to any of them recomposes the screen with the new value. Every
 * edit goes straight to a LibraryViewModel setter and keeps no local copy, so the shown value
 * changes only when the State passed in changes. Back pops the navigation stack.
 */
package com.bralevel.crossfadeplayer

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.bralevel.crossfadeplayer.data.TabBarPosition
import com.bralevel.crossfadeplayer.data.ThemeMode
import com.bralevel.crossfadeplayer.ui.settings.AppearanceSettingsScreen

/** 外観設定画面。表示値は各 State から読み、変更は ViewModel へ渡す。 */
internal class AppearanceSettingsDestination(
    private val activity: MainActivity,
    private val navController: NavHostController,
    private val themeMode: State<ThemeMode>,
    private val accentColor: State<Long>,
    private val tabBarPosition: State<TabBarPosition>,
    private val tabOrder: State<List<String>>,
    private val hiddenTabs: State<Set<String>>,
) {
    /**
     * The animatedContentScope and backStackEntry arguments are not read here.
     */
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        AppearanceSettingsScreen(
            themeMode = themeMode.value,
            onThemeModeChange = { activity.viewModel.setThemeMode(it) },
            accentColor = accentColor.value,
            onAccentColorChange = { activity.viewModel.setAccentColor(it) },
            tabBarPosition = tabBarPosition.value,
            onTabBarPositionChange = { activity.viewModel.setTabBarPosition(it) },
            tabOrder = tabOrder.value,
            onTabOrderChange = { activity.viewModel.setTabOrder(it) },
            hiddenTabs = hiddenTabs.value,
            onHiddenTabsChange = { activity.viewModel.setHiddenTabs(it) },
            onBack = { navController.popBackStack() },
        )
    }
}
