/*
 * Turns the settings hub's buttons into navigation and file picker launches. Category buttons
 * navigate by route string, and the backup buttons start activity result launchers owned by
 * MainActivity, which handle the chosen file.
 */
package com.bralevel.crossfadeplayer

import android.text.format.DateFormat
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.bralevel.crossfadeplayer.ui.settings.SettingsHubScreen

/**
 * 設定ハブ画面。
 * 設定値を持たず、各カテゴリ画面への遷移と、
 * 共通アクション（手動バックアップ・復元）を担う。
 */
internal class SettingsHubDestination(
    private val navController: NavHostController,
    private val activity: MainActivity
) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // Each route string must match a destination registered with navController, or navigate
        // fails at runtime. Export suggests a file name stamped with the local time in the pattern
        // yyyyMMdd_HHmmss, so exports made in different seconds get different names. Import
        // restricts the picker to application/json files.
        SettingsHubScreen(
            onOpenHearingSensitivitySettings = { navController.navigate("hearing_sensitivity_settings") },
            onOpenAppearanceSettings = { navController.navigate("appearance_settings") },
            onOpenPlaybackExtras = { navController.navigate("playback_extras") },
            onOpenAdvancedSettings = { navController.navigate("advanced_settings") },
            onExportBackup = {
                val timestamp = DateFormat.format("yyyyMMdd_HHmmss", System.currentTimeMillis()).toString()
                activity.createBackupFile.launch("クロスフェードプレーヤー_バックアップ_$timestamp.json")
            },
            onImportBackup = {
                activity.openBackupFile.launch(arrayOf("application/json"))
            },
            onBack = { navController.popBackStack() }
        )
    }
}
