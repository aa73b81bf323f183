/*
 * Shows the saved-queue history as a scrollable list under a header with a back button, and sends
 * the user's choices up through callbacks without changing the list itself. Tapping a row calls
 * onResume at once. Deleting one item or all items is a two-step flow: a tap only sets local
 * remembered state, the state makes a confirmation dialog appear, and onDelete or onDeleteAll runs
 * only from that dialog's confirm button. Each dialog clears its own state on confirm, cancel or
 * outside dismissal, so it closes after a single choice.
 */
package com.bralevel.crossfadeplayer.ui.player

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.bralevel.crossfadeplayer.data.SavedQueue

/**
 * キュー履歴画面。
 *
 * 各項目は name / trackCount のみ表示する。
 * 行タップで [onResume] を呼ぶ。
 * 行右端の 🗑️ でその1件のみ削除する（確認ダイアログ付き）。
 * 全削除ボタンで [onDeleteAll] を呼ぶ（確認ダイアログ付き）。
 */
@Composable
fun QueueHistoryScreen(
    savedQueues: List<SavedQueue>,
    onBack: () -> Unit,
    onResume: (SavedQueue) -> Unit,
    onDelete: (SavedQueue) -> Unit,
    onDeleteAll: () -> Unit,
) {
    // 削除確認ダイアログの対象（null = 非表示、非null = 該当項目の削除確認中）
    var confirmDelete by remember { mutableStateOf<SavedQueue?>(null) }
    // 全削除確認ダイアログの表示フラグ
    var confirmDeleteAll by remember { mutableStateOf(false) }
    // The dialogs below are emitted after this Column, so they appear over the screen rather than
    // inside the list layout.
    Column(modifier = Modifier.fillMaxSize()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onBack) { Icon(Icons.Filled.ArrowBack, contentDescription = "戻る") }
            Text("キュー履歴", style = MaterialTheme.typography.titleMedium)
            // The weighted spacer takes the remaining width, pushing the delete-all button to the
            // right end of the header.
            Spacer(Modifier.weight(1f))
            // The delete-all button exists only when there is at least one saved queue, so the
            // delete-all dialog cannot be opened on an empty history.
            if (savedQueues.isNotEmpty()) {
                TextButton(onClick = { confirmDeleteAll = true }) { Text("🗑️全削除") }
            }
        }

        // An empty list shows a hint text in place of the LazyColumn.
        if (savedQueues.isEmpty()) {
            Text(
                "まだ履歴がないよ。別のキューを再生し始めると、それまでのキューがここに残るよ",
                modifier = Modifier.padding(16.dp),
            )
        } else {
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                // Each row takes the full width, so a tap anywhere outside the trash icon resumes
                // that queue.
                items(savedQueues) { queue ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { onResume(queue) }
                            .padding(horizontal = 16.dp, vertical = 14.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Column {
                            Text(queue.name, style = MaterialTheme.typography.bodyLarge)
                            Text("${queue.trackCount}曲", style = MaterialTheme.typography.bodySmall)
                        }
                        // This stores the row's queue as the deletion target instead of deleting
                        // it, which opens the single-item dialog further down.
                        IconButton(onClick = { confirmDelete = queue }) {
                            Icon(Icons.Filled.Delete, contentDescription = "「${queue.name}」を削除")
                        }
                    }
                }
            }
        }
    }

    // The dialog is shown while a target is stored; the target stays as captured when the icon was
    // tapped. Confirm calls onDelete on it and then clears the state; cancel and outside dismissal
    // clear it without calling onDelete.
    confirmDelete?.let { target ->
        AlertDialog(
            onDismissRequest = { confirmDelete = null },
            confirmButton = {
                TextButton(onClick = { onDelete(target); confirmDelete = null }) { Text("削除") }
            },
            dismissButton = { TextButton(onClick = { confirmDelete = null }) { Text("キャンセル") } },
            title = { Text("履歴を削除") },
            text = { Text("「${target.name}」を履歴から削除するよ。") },
        )
    }

    // This follows the same pattern as the single-item dialog: onDeleteAll runs only from the
    // confirm button, and every way out resets the flag to false.
    if (confirmDeleteAll) {
        AlertDialog(
            onDismissRequest = { confirmDeleteAll = false },
            confirmButton = {
                TextButton(
                    onClick = { onDeleteAll(); confirmDeleteAll = false },
                ) { Text("全て削除") }
            },
            dismissButton = { TextButton(onClick = { confirmDeleteAll = false }) { Text("キャンセル") } },
            title = { Text("履歴を全て削除") },
            text = {
                Text(
                    "履歴をすべて削除しますか？未バックアップの履歴があります。本当に削除しますか？",
                )
            },
        )
    }
}
