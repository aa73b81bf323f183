/*
 * Builds a stateless settings hub: a header with a back control and title, then a scrolling list
 * of four navigation entries followed by a row of backup buttons. Every tap only forwards to a
 * callback the caller passes in, so navigation and backup work happen outside this screen.
 * SettingsEntryRow draws one entry, and BackupButtons draws the two backup actions.
 */
package com.bralevel.crossfadeplayer.ui.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun SettingsHubScreen(
    onOpenHearingSensitivitySettings: () -> Unit,
    onOpenAppearanceSettings: () -> Unit,
    onOpenPlaybackExtras: () -> Unit,
    onOpenAdvancedSettings: () -> Unit,
    onExportBackup: () -> Unit,
    onImportBackup: () -> Unit,
    onBack: () -> Unit
) {
    // The list is rebuilt on each recomposition because it is not wrapped in remember, and its
    // order is the on-screen order.
    val entries = listOf(
        SettingsEntry(
            title = "聴覚過敏モードの設定",
            description = "モード・背景音・音量・秒数をまとめて登録",
            onClick = { onOpenHearingSensitivitySettings() }
        ),
        SettingsEntry(
            title = "外観",
            description = "テーマ・アクセントカラー・タブの並べ替えや表示",
            onClick = { onOpenAppearanceSettings() }
        ),
        SettingsEntry(
            title = "再生速度・ループ・タイマー・イコライザー",
            description = "速度とピッチ、区間ループ、スリープタイマー、イコライザー",
            onClick = { onOpenPlaybackExtras() }
        ),
        SettingsEntry(
            title = "高度な設定",
            description = "除外フォルダー、戻るボタンの確認、早送り/巻き戻しの間隔",
            onClick = { onOpenAdvancedSettings() }
        )
    )

    // The Scaffold padding is applied to the column so content stays clear of any space the
    // Scaffold reserves. No top bar is passed, so the header is drawn inside the content.
    Scaffold { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding)) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(16.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // The back control is an IconButton holding a text label instead of an icon, and
                // it calls onBack directly.
                IconButton(onClick = onBack) {
                    Text("戻る")
                }
                Text("設定", style = MaterialTheme.typography.titleMedium)
            }
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                items(entries) { entry ->
                    SettingsEntryRow(entry = entry)
                }
                // The backup buttons are one extra item after the entries, so they sit below the
                // last entry and scroll with the list.
                item {
                    BackupButtons(
                        onExportBackup = onExportBackup,
                        onImportBackup = onImportBackup
                    )
                }
            }
        }
    }
}

/** 設定項目 1 行。タップでその画面を開く。 */
@Composable
internal fun SettingsEntryRow(entry: SettingsEntry) {
    // clickable comes before padding, so the whole padded area responds to taps, not just the
    // text.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = entry.onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp)
    ) {
        Text(entry.title, style = MaterialTheme.typography.bodyLarge)
        Text(entry.description, style = MaterialTheme.typography.bodySmall)
    }
}

/** バックアップの書き出し・読み込みボタン。 */
@Composable
internal fun BackupButtons(
    onExportBackup: () -> Unit,
    onImportBackup: () -> Unit
) {
    // Export uses a filled Button and import uses an OutlinedButton, which gives export the
    // stronger emphasis.
    Row(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Button(onClick = onExportBackup) { Text("バックアップを作成") }
        OutlinedButton(onClick = onImportBackup) { Text("バックアップから復元") }
    }
}
