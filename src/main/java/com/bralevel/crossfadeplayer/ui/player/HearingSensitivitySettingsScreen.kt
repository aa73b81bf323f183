/*
 * Builds the Compose settings screen for hearing-sensitivity presets and the form used both to
 * create a new preset and to edit an existing one. The screen holds no preset data of its own: it
 * renders the `presets` and `customBackgroundSounds` lists it is given and sends every change back
 * through the callbacks. Each form keeps its draft values in remembered state and hands them to
 * `onSave` only when Save is pressed. Sliders keep a separate "dragging" value so the label and
 * the preview follow the thumb, while the committed value changes only when the drag ends. Each
 * form also owns a looping `MediaPlayer` for previewing the selected background sound, and it
 * releases that player when the form leaves composition.
 */
package com.bralevel.crossfadeplayer.ui.player

import android.media.MediaPlayer
import android.net.Uri
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.bralevel.crossfadeplayer.data.BackgroundSoundEngine
import com.bralevel.crossfadeplayer.data.CustomBackgroundSound
import com.bralevel.crossfadeplayer.data.HearingSensitivityPreset
import com.bralevel.crossfadeplayer.data.SynthesizedSound
import com.bralevel.crossfadeplayer.data.TransitionMode
import com.bralevel.crossfadeplayer.playback.BackgroundSoundSelection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import kotlin.math.roundToInt

/** UI 表示用のラベル */
internal val PRESET_MODE_LABELS = mapOf(
    TransitionMode.CONSTANT_BACKGROUND to "常時背景音",
    TransitionMode.GAP_ONLY_BACKGROUND to "境目だけ背景音",
)

/**
 * Shows a header with a back button, then a lazy list containing one card or editor per preset, a
 * blank form for adding a preset, and the global crossfade controls. Only the crossfade value is
 * shown in a dragging state that this screen owns. Every other change goes straight to the
 * callbacks, and the caller is expected to pass the updated lists back in.
 */
@Suppress("FunctionName")
@Composable
fun HearingSensitivitySettingsScreen(
    crossfadeDurationMs: Long,
    onCrossfadeDurationChange: (Long) -> Unit,
    presets: List<HearingSensitivityPreset>,
    onAddPreset: (
        String,
        TransitionMode,
        String,
        Float,
        Long,
    ) -> Unit,
    onUpdatePreset: (
        HearingSensitivityPreset,
    ) -> Unit,
    onRemovePreset: (
        String,
    ) -> Unit,
    customBackgroundSounds: List<CustomBackgroundSound>,
    onAddCustomBackgroundSound: () -> Unit,
    onRemoveCustomBackgroundSound: (
        String,
    ) -> Unit,
    onBack: () -> Unit,
) {
    // Holds the stepped crossfade value only while the slider is being dragged, and is null
    // otherwise. Because of this, the caller receives one `onCrossfadeDurationChange` call per
    // drag instead of one call for every movement of the thumb.
    var draggingCrossfadeMs by remember {
        mutableStateOf<Long?>(null)
    }
    // The label and the slider show the drag value if one exists, and the committed value
    // otherwise. For example, a committed value of 5000 and a drag value of 8000 show "8秒" until
    // the drag ends.
    val shownCrossfadeMs = draggingCrossfadeMs ?: crossfadeDurationMs

    // Holds the id of the one preset whose card is currently replaced by an editor, or null if
    // every preset shows as a card. Setting this to a different id closes the previous editor, and
    // any unsaved edits in it are discarded.
    var editingPresetId by remember {
        mutableStateOf<String?>(null)
    }

    /** 新規プリセット作成フォームの変更をリセットするための key */
    var newPresetFormKey by remember {
        // The blank form is wrapped in `key(newPresetFormKey)`, and this counter is incremented
        // after each add. The increment drops all remembered state in the form, including its
        // preview player, so the next blank form starts again from the defaults.
        mutableStateOf(
            0,
        )
    }

    // Scaffold supplies `innerPadding`, and the Column applies it so that the header and the list
    // stay clear of the system bars.
    Scaffold { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(
                    innerPadding,
                ),
        ) {
            // ヘッダー
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        16.dp,
                    ),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement
                    .spacedBy(
                        12.dp,
                    ),
            ) {
                // Calls `onBack` directly. This screen does not save or discard anything itself,
                // so edits that are still open in a form are simply left behind.
                IconButton(
                    onClick = onBack,
                ) {
                    Icon(
                        imageVector = Icons
                            .AutoMirrored
                            .Filled
                            .ArrowBack,
                        contentDescription = "戻る",
                    )
                }
                Text(
                    text = "聴覚過敏モードの設定",
                    style = MaterialTheme
                        .typography
                        .titleMedium,
                )
            }

            // The presets, the new-preset form and the crossfade controls all scroll together
            // inside this single LazyColumn.
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(
                        horizontal = 16.dp,
                    ),
            ) {
                item {
                    Text(
                        text = "ONのとき(自動モードなし)、" +
                            "既存の1種類以上の保存済み設定から選ぶ(共有可能)か、" +
                            "この設定を保存すれば特定の1種類として使います",
                        modifier = Modifier
                            .padding(
                                bottom = 8.dp,
                            ),
                        style = MaterialTheme
                            .typography
                            .bodyMedium,
                    )
                }
                // Keying the items by preset id keeps each item's remembered state, such as an
                // open editor's draft, attached to its own preset when the list reorders or
                // shrinks.
                items(
                    presets,
                    key = HearingSensitivityPreset::id,
                ) { preset ->
                    if (editingPresetId == preset.id) {
                        // The editor starts from the stored preset. On save, `copy` keeps the id
                        // and any fields that the form does not cover, and replaces only the five
                        // edited values. The editor then closes, which disposes the form and
                        // releases its preview player.
                        PresetEditorForm(
                            initial = preset,
                            customBackgroundSounds =
                                customBackgroundSounds,
                            onAddCustomBackgroundSound =
                                onAddCustomBackgroundSound,
                            onRemoveCustomBackgroundSound =
                                onRemoveCustomBackgroundSound,
                            onCancel = {
                                editingPresetId = null
                            },
                            onSave = {
                                    name,
                                    mode,
                                    backgroundSoundSelection,
                                    volume,
                                    durationMs,
                                ->
                                onUpdatePreset(
                                    preset.copy(
                                        name = name,
                                        mode = mode,
                                        backgroundSoundSelection =
                                            backgroundSoundSelection,
                                        backgroundVolume = volume,
                                        transitionDurationMs =
                                            durationMs,
                                    ),
                                )
                                editingPresetId = null
                            },
                        )
                    } else {
                        Card(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(
                                    bottom = 8.dp,
                                ),
                            colors = CardDefaults
                                .cardColors(
                                    containerColor =
                                        MaterialTheme
                                            .colorScheme
                                            .surface,
                                ),
                            border = BorderStroke(
                                1.dp,
                                MaterialTheme
                                    .colorScheme
                                    .outlineVariant,
                            ),
                        ) {
                            Column(
                                modifier = Modifier
                                    .padding(
                                        12.dp,
                                    ),
                            ) {
                                Text(
                                    text = preset.name,
                                    style = MaterialTheme
                                        .typography
                                        .titleSmall,
                                )
                                // `getValue` throws `NoSuchElementException` for any mode that has
                                // no entry in `PRESET_MODE_LABELS`. Every `TransitionMode` a
                                // preset can hold therefore needs a label in that map.
                                Text(
                                    text = PRESET_MODE_LABELS
                                        .getValue(
                                            preset.mode,
                                        ),
                                    style = MaterialTheme
                                        .typography
                                        .bodySmall,
                                )
                                // The label text comes from
                                // `BackgroundSoundSelection.displayLabel`. That function receives
                                // the current custom sound list so it can resolve `custom:`
                                // selections.
                                Text(
                                    text = "背景音の種類: ${
                                        BackgroundSoundSelection
                                            .displayLabel(
                                                preset.backgroundSoundSelection,
                                                customBackgroundSounds,
                                            )
                                    }",
                                    style = MaterialTheme
                                        .typography
                                        .bodySmall,
                                )
                                // Both numbers are truncated, not rounded. A volume of 0.456 shows
                                // as 45%, and a duration of 15500 ms shows as 15秒 because of
                                // integer division.
                                Text(
                                    text = "背景音の音量: ${
                                        (preset.backgroundVolume * 100).toInt()
                                    }%・切り替えの秒数: ${
                                        preset.transitionDurationMs / 1000
                                    }秒",
                                    style = MaterialTheme
                                        .typography
                                        .bodySmall,
                                )
                                Row(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(
                                            top = 8.dp,
                                        ),
                                    horizontalArrangement =
                                        Arrangement.End,
                                    verticalAlignment =
                                        Alignment
                                            .CenterVertically,
                                ) {
                                    // Opens this preset in the editor. Because only one id is
                                    // stored, opening one preset closes any other editor that is
                                    // open.
                                    TextButton(
                                        onClick = {
                                            editingPresetId = preset.id
                                        },
                                    ) {
                                        Text(
                                            text = "編集",
                                        )
                                    }
                                    // Removal goes straight to the caller, with no confirmation
                                    // step in this screen.
                                    TextButton(
                                        onClick = {
                                            onRemovePreset(
                                                preset.id,
                                            )
                                        },
                                    ) {
                                        Text(
                                            text = "削除",
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
                // The blank form always comes after all the preset items, followed by the
                // crossfade controls in the same list item.
                item {
                    key(newPresetFormKey) {
                        // Passing `initial = null` makes the form use its defaults, and passing
                        // `onCancel = null` hides its Cancel button. After `onAddPreset`, the
                        // counter increment discards the form so its fields reset.
                        PresetEditorForm(
                            initial = null,
                            customBackgroundSounds =
                                customBackgroundSounds,
                            onAddCustomBackgroundSound =
                                onAddCustomBackgroundSound,
                            onRemoveCustomBackgroundSound =
                                onRemoveCustomBackgroundSound,
                            onCancel = null,
                            onSave = {
                                    name,
                                    mode,
                                    backgroundSoundSelection,
                                    volume,
                                    durationMs,
                                ->
                                onAddPreset(
                                    name,
                                    mode,
                                    backgroundSoundSelection,
                                    volume,
                                    durationMs,
                                )
                                newPresetFormKey++
                            },
                        )
                    }
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(
                                top = 16.dp,
                            ),
                        verticalAlignment =
                            Alignment
                                .CenterVertically,
                    ) {
                        // `shownCrossfadeMs / 1000` uses integer division, so a value such as 4500
                        // would display as 4秒. The slider and the buttons only ever produce whole
                        // seconds.
                        Text(
                            text = "切り替えの秒数: ${
                                shownCrossfadeMs / 1000
                            }秒(前後の曲を重ねる秒数・背景モードでも共通のまま)",
                            modifier = Modifier
                                .weight(
                                    1f,
                                ),
                        )
                        // Steps are computed from the committed value, not the dragging value, and
                        // are clamped to at least 1000 ms. For example, 3000 becomes 2000. At 1000
                        // the button is disabled, so the clamp only matters if the caller passes a
                        // value below 2000.
                        IconButton(
                            onClick = {
                                onCrossfadeDurationChange(
                                    (crossfadeDurationMs - 1000L)
                                        .coerceAtLeast(
                                            1000L,
                                        ),
                                )
                            },
                            enabled =
                                crossfadeDurationMs >
                                    1000L,
                        ) {
                            Icon(
                                imageVector =
                                    Icons
                                        .Default
                                        .KeyboardArrowDown,
                                contentDescription =
                                    "1秒短くする",
                            )
                        }
                        // Adds one second, clamped to 15000 ms. For example, 14000 becomes 15000,
                        // and the button is disabled once the value reaches 15000.
                        IconButton(
                            onClick = {
                                onCrossfadeDurationChange(
                                    (crossfadeDurationMs + 1000L)
                                        .coerceAtMost(
                                            15000L,
                                        ),
                                )
                            },
                            enabled =
                                crossfadeDurationMs <
                                    15000L,
                        ) {
                            Icon(
                                imageVector =
                                    Icons
                                        .Default
                                        .KeyboardArrowUp,
                                contentDescription =
                                    "1秒長くする",
                            )
                        }
                    }
                    // The range 1000 to 15000 with 13 intermediate steps gives 15 positions, one
                    // second apart. Each raw value is still rounded to whole seconds: 4620 becomes
                    // 4.62, rounds to 5, and gives 5000. The stepped value is passed to the caller
                    // only when the drag finishes, and then the dragging state is cleared.
                    Slider(
                        value = shownCrossfadeMs.toFloat(),
                        onValueChange = { rawValue ->
                            draggingCrossfadeMs =
                                ((rawValue / 1000f)
                                    .roundToInt() *
                                    1000L)
                        },
                        valueRange =
                            1000f..15000f,
                        steps = 13,
                        onValueChangeFinished = {
                            draggingCrossfadeMs
                                ?.let { stepped ->
                                    onCrossfadeDurationChange(
                                        stepped,
                                    )
                                }
                            draggingCrossfadeMs =
                                null
                        },
                    )
                    Text(
                        text = "ボタンは左右1秒、バーは1000ミリ秒(1秒刻み)",
                        style = MaterialTheme
                            .typography
                            .bodySmall,
                    )
                }
            }
        }
    }
}

/**
 * Builds the automatic preset name from the mode label, the sound label, the volume as a truncated
 * percentage, and the whole seconds. With the form defaults this gives "常時背景音・<sound
 * label>・音量40%・15秒". Like the card text, it throws if `mode` has no entry in `PRESET_MODE_LABELS`.
 */
private fun defaultPresetName(
    mode: TransitionMode,
    backgroundSoundSelection: String,
    volume: Float,
    durationMs: Long,
    customBackgroundSounds: List<CustomBackgroundSound>,
): String {
    val soundLabel =
        BackgroundSoundSelection.displayLabel(backgroundSoundSelection, customBackgroundSounds)
    return "${
        PRESET_MODE_LABELS.getValue(
            mode,
        )
    }・$soundLabel・音量${
        (volume * 100).toInt()
    }%・${
        durationMs / 1000
    }秒"
}

/** 聴覚過敏モードのプリセットを編集・新規作成するフォーム本体 */
@Suppress("FunctionName")
@Composable
internal fun PresetEditorForm(
    initial: HearingSensitivityPreset?,
    customBackgroundSounds: List<CustomBackgroundSound>,
    onAddCustomBackgroundSound: () -> Unit,
    onRemoveCustomBackgroundSound: (String) -> Unit,
    onCancel: (() -> Unit)?,
    onSave: (
        String,
        TransitionMode,
        String,
        Float,
        Long,
    ) -> Unit,
) {
    // New presets start in `CONSTANT_BACKGROUND`, and an edit starts from the stored mode.
    // `remember` has no keys, so a later change to `initial` does not reset this draft.
    var mode by remember {
        mutableStateOf(
            initial?.mode
                ?: TransitionMode
                    .CONSTANT_BACKGROUND,
        )
    }
    // The selection is a string in one of the two forms this form builds: "synth:<enum name>" or
    // "custom:<uri>". A new preset starts with "synth:WHITE".
    var backgroundSoundSelection by remember {
        mutableStateOf(
            initial
                ?.backgroundSoundSelection
                ?: "synth:WHITE",
        )
    }
    // Volume from 0 to 1 while the volume slider is being dragged, and null otherwise. It drives
    // the label and the live preview without changing the committed `volume`.
    var draggingVolume by remember {
        mutableStateOf<Float?>(
            null,
        )
    }
    // The committed volume. It changes only when a drag ends, so the automatic name and the saved
    // value follow finished drags only. New presets start at 0.4.
    var volume by remember {
        mutableStateOf(
            initial
                ?.backgroundVolume
                ?: 0.4f,
        )
    }
    // The stepped duration during a drag, and null otherwise. Like `draggingVolume`, it only
    // affects what is displayed.
    var draggingDurationMs by remember {
        mutableStateOf<Long?>(
            null,
        )
    }
    // The committed transition duration, ranging from 1000 to 20000 ms in this form. This is wider
    // than the screen-level crossfade range of 1000 to 15000. New presets start at 15000.
    var durationMs by remember {
        mutableStateOf(
            initial
                ?.transitionDurationMs
                ?: 15000L,
        )
    }
    // Starts as true when editing, so a stored name is never overwritten by the automatic name.
    // For a new preset it stays false until the user types in the name field.
    var nameManuallyEdited by remember {
        mutableStateOf(
            initial !=
                null,
        )
    }
    // A stored name is kept as it is. A new preset gets the automatic name built from the same
    // defaults that the fields above just set.
    var name by remember {
        mutableStateOf(
            initial?.name
                ?: defaultPresetName(
                    mode = mode,
                    backgroundSoundSelection =
                        backgroundSoundSelection,
                    volume = volume,
                    durationMs =
                        durationMs,
                    customBackgroundSounds =
                        customBackgroundSounds,
                ),
        )
    }
    // Both derived values prefer the drag value. The preview volume effect is keyed on
    // `shownVolume`, so it follows the thumb in real time.
    val shownVolume = draggingVolume ?: volume
    val shownDurationMs = draggingDurationMs ?: durationMs
    // Restarts whenever one of the four committed values changes, including the first composition,
    // and regenerates the name only while it has not been edited by hand. The custom sound list is
    // read but is not a key, so it alone does not trigger a refresh.
    LaunchedEffect(
        mode,
        backgroundSoundSelection,
        volume,
        durationMs,
    ) {
        if (!nameManuallyEdited) {
            name =
                defaultPresetName(
                    mode = mode,
                    backgroundSoundSelection =
                        backgroundSoundSelection,
                    volume = volume,
                    durationMs =
                        durationMs,
                    customBackgroundSounds =
                        customBackgroundSounds,
                )
        }
    }
    /**
     * 背景音の事前試聴:
     * 試聴用の [MediaPlayer] のボリュームを音量スライダーの値に合わせ、開始時は 10 段階に分けて少しずつ上げる。
     *
     * トグル型(試聴するボタン): 押すと ON、もう一度押すと OFF になる。
     */
    var isPreviewing by remember {
        // Local to this form. Every form instance, including the new-preset form and each open
        // editor, can have its own preview running.
        mutableStateOf(
            false,
        )
    }
    val previewContext =
        LocalContext.current
    // One player per form instance, kept across recompositions by `remember`. It is reconfigured
    // for every preview start and released only by the DisposableEffect below.
    val previewPlayer = remember {
        MediaPlayer()
    }
    // `onDispose` runs when the form leaves composition: the editor closes, the key changes, or
    // the screen goes away. The stop and release calls are wrapped in separate `runCatching`
    // blocks so that a failure in `isPlaying` or `stop` does not skip `release`.
    DisposableEffect(Unit) {
        onDispose {
            runCatching {
                if (previewPlayer.isPlaying
                ) {
                    previewPlayer.stop()
                }
            }
            runCatching {
                previewPlayer.release()
            }
        }
    }
    /**
     * 試聴を始めたときや背景音の種類(ラジオボタン)が変わったときは、いきなり今の音量にするのではなく
     * 40ms × 10 ステップでなめらかに上げる。
     * 以降の音量の追従は下の音量変更時の LaunchedEffect が担う。
     */
    LaunchedEffect(
        isPreviewing,
        backgroundSoundSelection,
    ) {
        // Turning the preview off only stops playback. The player is not reset or released here,
        // and the next start resets it anyway.
        if (!isPreviewing) {
            /** OFF: 止めるだけ */
            runCatching {
                if (previewPlayer.isPlaying
                ) {
                    previewPlayer.stop()
                }
            }
            // Leaving the effect early means a player that was never started is not touched at
            // all.
            return@LaunchedEffect
        }
        // Changing either key cancels the running coroutine and starts a new one, so selecting
        // another sound during a preview reloads the player and fades in again. Any exception
        // thrown while resolving, preparing or fading is caught here, and `isPreviewing` keeps
        // whatever value it had.
        runCatching {
            /**
             * 背景音の選択文字列から、試聴に使う Uri を組み立てる。
             * 合成音は BackgroundSoundEngine の Uri、カスタムファイルは記録された Uri をそのまま使う。
             */
            val soundUri =
                when (
                    val selection =
                        BackgroundSoundSelection
                            .parse(
                                backgroundSoundSelection,
                            )
                ) {
                    is BackgroundSoundSelection.
                        Synth ->
                        BackgroundSoundEngine
                            .uriFor(
                                previewContext,
                                selection
                                    .sound,
                            )

                    is BackgroundSoundSelection.
                        CustomFile ->
                        Uri
                            .parse(
                                selection
                                    .uri,
                            )
                }
            /** プレイヤーの準備は IO スレッドで行う */
            withContext(
                Dispatchers.IO,
            ) {
                // `reset` returns the player to the idle state from any previous preparation or
                // playback. `setDataSource` is only accepted in that state, so without it a second
                // preview would fail.
                previewPlayer.reset()
                previewPlayer.setDataSource(
                    previewContext,
                    soundUri,
                )
                // Looping keeps a short sound playing for as long as the preview stays on.
                previewPlayer.isLooping = true
                // Muting before `start` means playback begins silent, and the loop below then
                // raises the volume from zero.
                previewPlayer.setVolume(
                    0f,
                    0f,
                )
                // `prepare` is synchronous and can block while the source loads, which is why this
                // block runs on `Dispatchers.IO`.
                previewPlayer.prepare()
                // Preview turned off or another sound picked while preparing: this run does not
                // start the sound.
                ensureActive()
                // This is reached only if the coroutine was still active after `prepare`. A run
                // that was cancelled during `prepare` therefore never starts playback.
                previewPlayer.start()
            }
            /** 0 → shownVolume を 10 段階のなめらかな立ち上がりにする */
            val stepCount = 10
            // Ten steps of 40 ms give a fade of about 400 ms. With `shownVolume` at 0.4, the
            // volumes set are 0.04, 0.08 and so on up to 0.4.
            val intervalMs = 40L
            for (
                step in 1..stepCount
            ) {
                // `shownVolume` here is the value captured when this effect launched. Moving the
                // slider during the fade does not change the target of the remaining steps.
                val volume =
                    shownVolume *
                        step /
                        stepCount
                // Each step has its own `runCatching`, so a failed `setVolume` skips only that
                // step.
                runCatching {
                    previewPlayer
                        .setVolume(
                            volume,
                            volume,
                        )
                }
                // A `delay` that is cancelled throws `CancellationException`. The outer
                // `runCatching` catches it, so the fade stops at whatever level it had reached.
                delay(
                    intervalMs,
                )
            }
        }
    }
    /**
     * 試聴中に音量スライダーが動いたら、フェードを付けずにそのまま最新値を反映する。
     * OFF の間は触らない。
     */
    LaunchedEffect(
        shownVolume,
        isPreviewing,
    ) {
        // Keyed on `isPreviewing` as well, so this effect also runs when a preview starts. After
        // that it applies every drag movement immediately, and it does nothing while the preview
        // is off.
        if (isPreviewing) {
            runCatching {
                previewPlayer
                    .setVolume(
                        shownVolume,
                        shownVolume,
                    )
            }
        }
    }
    Card(
        modifier = Modifier
            .fillMaxWidth(),
        colors = CardDefaults.cardColors(
            containerColor =
                MaterialTheme
                    .colorScheme
                    .surface,
        ),
        border = BorderStroke(
            1.dp,
            MaterialTheme
                .colorScheme
                .outlineVariant,
        ),
    ) {
        Column(
            modifier = Modifier.padding(
                12.dp,
            ),
        ) {
            // Any keystroke marks the name as manual, and it stays that way for the life of this
            // form instance. Clearing the field does not bring back the automatic name; it only
            // disables Save.
            OutlinedTextField(
                value = name,
                onValueChange = {
                    name = it
                    nameManuallyEdited =
                        true
                },
                modifier =
                    Modifier.fillMaxWidth(),
                label = {
                    Text(
                        text = "プリセットの名前(デフォルトでは選んだ内容から自動で決まります)",
                    )
                },
            )
            Text(
                text = "曲間の無音対策モード",
                modifier = Modifier.padding(
                    top = 16.dp,
                    bottom = 4.dp,
                ),
                style = MaterialTheme
                    .typography
                    .titleSmall,
            )
            // `mapOf` keeps insertion order, so the radio rows appear in the order the map
            // declares the modes. The whole row and the radio button both select the mode.
            PRESET_MODE_LABELS.forEach {
                    (
                        value,
                        label,
                    ),
                    ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable {
                            mode = value
                        }
                        .padding(
                            vertical = 4.dp,
                        ),
                    verticalAlignment =
                        Alignment
                            .CenterVertically,
                ) {
                    RadioButton(
                        selected =
                            mode == value,
                        onClick = {
                            mode = value
                        },
                    )
                    Text(
                        text = label,
                    )
                }
            }
            Text(
                text = "背景音の種類",
                modifier = Modifier.padding(
                    top = 16.dp,
                    bottom = 4.dp,
                ),
                style = MaterialTheme
                    .typography
                    .titleSmall,
            )
            // Adds one radio row per `SynthesizedSound` entry. The option value is built from the
            // enum name in the same "synth:" form that `BackgroundSoundSelection.parse` reads.
            SynthesizedSound.entries.forEach {
                    sound,
                    ->
                val optionValue =
                    "synth:${sound.name}"
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable {
                            backgroundSoundSelection =
                                optionValue
                        }
                        .padding(
                            vertical = 4.dp,
                        ),
                    verticalAlignment =
                        Alignment
                            .CenterVertically,
                ) {
                    RadioButton(
                        selected =
                            backgroundSoundSelection ==
                                optionValue,
                        onClick = {
                            backgroundSoundSelection =
                                optionValue
                        },
                    )
                    Text(
                        text = sound.label,
                    )
                }
            }
            // Adds one row per custom sound, with the value "custom:<uri>". Unlike the synth rows,
            // the Row itself is not clickable: only the radio button and the name select the
            // sound, so tapping the delete icon only removes the sound.
            customBackgroundSounds.forEach {
                    custom,
                    ->
                val optionValue =
                    "custom:${custom.uri}"
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            vertical = 4.dp,
                        ),
                    verticalAlignment =
                        Alignment
                            .CenterVertically,
                ) {
                    RadioButton(
                        selected =
                            backgroundSoundSelection ==
                                optionValue,
                        onClick = {
                            backgroundSoundSelection =
                                optionValue
                        },
                    )
                    Text(
                        text = custom.name,
                        modifier =
                            Modifier
                                .weight(
                                    1f,
                                )
                                .clickable {
                                    backgroundSoundSelection =
                                        optionValue
                                },
                    )
                    // Removal is passed to the caller by id. `backgroundSoundSelection` is not
                    // changed here, so if the removed sound was selected, the form keeps its
                    // "custom:" value and no radio button shows as selected.
                    IconButton(
                        onClick = {
                            onRemoveCustomBackgroundSound(
                                custom.id,
                            )
                        },
                    ) {
                        Icon(
                            imageVector =
                                Icons
                                    .Default
                                    .Delete,
                            contentDescription =
                                "削除: ${custom.name}",
                        )
                    }
                }
            }
            // Adding a file is handled entirely by the caller. The new sound appears here when the
            // caller passes an updated `customBackgroundSounds`.
            TextButton(
                onClick =
                    onAddCustomBackgroundSound,
            ) {
                Text(
                    text =
                        "＋ 音楽ファイル(mp3 など)を背景音として追加",
                )
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        top =
                            12.dp,
                    ),
                verticalAlignment =
                    Alignment
                        .CenterVertically,
            ) {
                // Flipping this flag restarts the preview effect, which either starts playback
                // with a fade or stops it.
                IconButton(
                    onClick = {
                        isPreviewing =
                            !isPreviewing
                    },
                ) {
                    Icon(
                        imageVector =
                            if (isPreviewing
                            ) {
                                Icons
                                    .Default
                                    .Stop
                            } else {
                                Icons
                                    .Default
                                    .PlayArrow
                            },
                        contentDescription =
                            if (isPreviewing
                            ) {
                                "試聴を止める"
                            } else {
                                "今の設定の背景音を聞いてみる"
                            },
                    )
                }
                Text(
                    text =
                        if (isPreviewing
                        ) {
                            "試聴中"
                        } else {
                            "試聴する"
                        },
                    style = MaterialTheme
                        .typography
                        .bodyMedium,
                )
            }
            // The percentage is truncated, so 0.456 shows as 45%. The hint text is shown only
            // during a preview, because that is the only time the slider changes what the user
            // hears.
            Text(
                text = "背景音の音量: ${
                    (shownVolume * 100).toInt()
                }%" +
                    if (isPreviewing
                    ) {
                        "(試聴中はこのつまみがそのまま音量になるよ)"
                    } else {
                        ""
                    },
                modifier = Modifier.padding(
                    top = 4.dp,
                ),
                style = MaterialTheme
                    .typography
                    .bodyMedium,
            )
            // A continuous slider with no steps. During a drag, `draggingVolume` feeds the live
            // preview. When the drag ends, the value is committed to `volume`, which in turn
            // updates the automatic name.
            Slider(
                value =
                    shownVolume,
                onValueChange = { raw ->
                    draggingVolume =
                        raw
                },
                valueRange =
                    0f..1f,
                onValueChangeFinished = {
                    draggingVolume
                        ?.let { raw ->
                            volume =
                                raw
                        }
                    draggingVolume =
                        null
                },
            )
            Row(
                modifier = Modifier.padding(
                    top = 12.dp,
                ),
                horizontalArrangement =
                    Arrangement.spacedBy(
                        8.dp,
                    ),
                verticalAlignment =
                    Alignment
                        .CenterVertically,
            ) {
                // Changes the committed duration directly, without using the dragging state, with
                // a floor of 1000 ms. The button is disabled once the value reaches that floor.
                IconButton(
                    onClick = {
                        durationMs = (
                            durationMs -
                                1000L
                        ).coerceAtLeast(
                            1000L,
                        )
                    },
                    enabled =
                        durationMs >
                            1000L,
                ) {
                    Icon(
                        imageVector =
                            Icons
                                .Default
                                .KeyboardArrowDown,
                        contentDescription =
                            "1秒短くする",
                    )
                }
                Text(
                    text =
                        "切り替えの秒数: ${
                            shownDurationMs /
                                1000
                        }秒",
                    style =
                        MaterialTheme
                            .typography
                            .bodyMedium,
                )
                // Adds one second, capped at 20000 ms. For example, 19000 becomes 20000, and the
                // button is disabled once the value reaches 20000.
                IconButton(
                    onClick = {
                        durationMs = (
                            durationMs +
                                1000L
                        ).coerceAtMost(
                            20000L,
                        )
                    },
                    enabled =
                        durationMs <
                            20000L,
                ) {
                    Icon(
                        imageVector =
                            Icons
                                .Default
                                .KeyboardArrowUp,
                        contentDescription =
                            "1秒長くする",
                    )
                }
            }
            // The range 1000 to 20000 with 18 intermediate steps gives 20 positions, one second
            // apart. Each raw value is also rounded: 12480 becomes 12.48, rounds to 12, and gives
            // 12000. The value is committed to `durationMs` only when the drag finishes.
            Slider(
                value =
                    shownDurationMs
                        .toFloat(),
                onValueChange = { raw ->
                    draggingDurationMs =
                        ((
                            raw /
                                1000f
                        ).roundToInt() *
                            1000L)
                },
                valueRange =
                    1000f..
                        20000f,
                steps = 18,
                onValueChangeFinished = {
                    draggingDurationMs
                        ?.let { stepped ->
                            durationMs =
                                stepped
                        }
                    draggingDurationMs =
                        null
                },
            )
            /**
             * プリセットの保存・キャンセル: 名前、モード、背景音の種類、その音量、切り替えの秒数を渡す。
             */
            Row(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .padding(
                            top =
                                16.dp,
                        ),
                horizontalArrangement =
                    Arrangement.End,
                verticalAlignment =
                    Alignment.Top,
            ) {
                // Only an editor for an existing preset gets a Cancel button. The new-preset form
                // is given `onCancel = null`.
                if (onCancel !=
                    null
                ) {
                    TextButton(
                        onClick =
                            onCancel,
                    ) {
                        Text(
                            text =
                                "キャンセル",
                        )
                    }
                }
                // Save passes the committed values, not the dragging ones, and is disabled while
                // the name is blank or only spaces. Saving does not stop a running preview. The
                // preview stops when the caller disposes the form: the editor closes, or the new
                // form's key changes.
                TextButton(
                    onClick = {
                        onSave(
                            name,
                            mode,
                            backgroundSoundSelection,
                            volume,
                            durationMs,
                        )
                    },
                    enabled =
                        name
                            .isNotBlank(),
                ) {
                    Text(
                        text =
                            "保存",
                    )
                }
            }
        }
    }
}
