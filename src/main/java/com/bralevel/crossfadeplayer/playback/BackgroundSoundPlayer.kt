/*
 * Plays one looping background sound through a MediaPlayer and controls its volume. prepare
 * releases any earlier player, starts the new one silent, and suspends until the async prepare
 * callback fires. Volume calls act on the player directly only after that point. Volume requests
 * made before then are stored in pendingTarget and replayed when playback starts. Fades run one at
 * a time as a coroutine on the main dispatcher, and each new volume call cancels the running fade.
 */
package com.bralevel.crossfadeplayer.playback

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import com.bralevel.crossfadeplayer.data.BackgroundSoundEngine
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * 背景音再生用の単一プレイヤー。
 *
 * - 無限ループ再生
 * - 音量可変（setVolume(l, r) を 0.0〜1.0 で指定）
 * - フェードイン・アウトは目標音量へ滑らかに補間
 */
class BackgroundSoundPlayer(context: Context) {

    private val appContext = context.applicationContext
    private var player: MediaPlayer? = null
    private var fadeJob: Job? = null
    /**
     * SupervisorJob keeps one failed fade from cancelling the scope, and Main.immediate runs fades
     * on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    /**
     * Last volume written to the player; a fade interpolates from it, so every setVolume call must
     * update it.
     */
    private var currentVolume: Float = 0f
    /** prepare 完了後に自動で適用したい目標音量。null なら何もしない。 */
    private var pendingTarget: Float? = null
    /**
     * Fade length paired with pendingTarget; 0 means the target is set without a fade.
     */
    private var pendingFadeDurationMs: Long = 0

    /** プレイヤーが prepared 済みかどうかのフラグ。 */
    private var isPrepared = false
    /** 準備完了を待っている prepare。プレイヤーを解放するときに再開させる。 */
    @Volatile private var preparing: CancellableContinuation<Unit>? = null

    suspend fun prepare(selection: BackgroundSoundSelection) {
        // Releasing first also resumes an earlier prepare still waiting, which then returns at its
        // player check.
        stopAndReleaseCurrent()
        val uri = when (selection) {
            is BackgroundSoundSelection.Synth ->
                BackgroundSoundEngine.uriFor(appContext, selection.sound)
            is BackgroundSoundSelection.CustomFile -> Uri.parse(selection.uri)
        }
        val mp = MediaPlayer()
        player = mp
        mp.isLooping = true
        // 最初は無音で準備。フェードイン指示があれば prepare 完了後に実行される。
        mp.setVolume(0f, 0f)
        // prepareAsync の完了・失敗はリスナーで受け取る。
        withContext(Dispatchers.IO) {
            // setDataSource can read the URI, so it runs off the main thread together with the
            // wait.
            mp.setDataSource(appContext, uri)
            suspendCancellableCoroutine<Unit> { cont ->
                preparing = cont
                mp.setOnPreparedListener {
                    // The isActive guard skips resuming a continuation that stopAndReleaseCurrent
                    // or the error listener already resumed.
                    if (cont.isActive) cont.resume(Unit)
                }
                mp.setOnErrorListener { _, what, extra ->
                    if (cont.isActive) cont.resumeWithException(
                        IllegalStateException("背景音の準備に失敗: what=$what extra=$extra")
                    )
                    // trueを返してエラーを消費する。
                    true
                }
                mp.prepareAsync()
            }
        }
        // prepare 中にユーザーが別の音を選んでいた可能性を排除
        if (player !== mp) return
        isPrepared = true
        // Playback starts silent, so a pending fade begins from 0.
        currentVolume = 0f
        mp.start()
        // prepare 中に setVolumeImmediate/fadeTo で記録されていた目標音量をここで適用。
        pendingTarget?.let { target ->
            pendingTarget = null
            // A duration stored by fadeTo replays as a fade; one stored by setVolumeImmediate is 0
            // and sets the volume at once.
            if (pendingFadeDurationMs > 0) {
                fadeTo(target, pendingFadeDurationMs)
            } else {
                setVolumeImmediate(target)
            }
        }
    }

    private fun stopAndReleaseCurrent() {
        fadeJob?.cancel()
        isPrepared = false
        // A released player fires no callback, so a prepare still waiting on it resumes here and
        // returns at its check that the player was replaced.
        preparing?.let { if (it.isActive) it.resume(Unit) }
        player?.also {
            // stop can throw in some player states; it is swallowed so release still runs.
            try { it.stop() } catch (_: Throwable) { }
            it.release()
        }
        player = null
    }

    /** 即時に音量を設定する（プレイヤーが prepared 済みなら速やかに反映）。 */
    fun setVolumeImmediate(volume: Float) {
        fadeJob?.cancel()
        val v = volume.coerceIn(0f, 1f)
        val mp = player
        // Before prepare finishes, the volume is only recorded and replaced by any later call.
        if (mp != null && isPrepared) {
            // prepared 済みなので即座に音量を反映
            pendingTarget = null
            currentVolume = v
            mp.setVolume(v, v)
        } else {
            // 未準備ならターゲットだけ記録し、prepare 完了時に適用
            pendingTarget = v
            pendingFadeDurationMs = 0
        }
    }

    /** 指定した時間でターゲット音量へ滑らかに遷移する。 */
    fun fadeTo(target: Float, durationMs: Long) {
        fadeJob?.cancel()
        val mp = player
        if (mp != null && isPrepared) {
            // prepared 済みなので即座にフェード開始
            pendingTarget = null
            fadeJob = scope.launch {
                val start = currentVolume
                val clampedTarget = target.coerceIn(0f, 1f)
                // One step per 50 ms, at least one; e.g. 1000 ms gives 20 steps, and from 0 toward
                // 0.5 the first step sets 0.025.
                val steps = (durationMs / 50).toInt().coerceAtLeast(1)
                for (i in 1..steps) {
                    val t = i.toFloat() / steps
                    val v = start + (clampedTarget - start) * t
                    currentVolume = v
                    mp.setVolume(v, v)
                    delay(50)
                }
                // Sets the exact target after the loop so rounding in the steps leaves no drift.
                currentVolume = clampedTarget
                mp.setVolume(clampedTarget, clampedTarget)
            }
        } else {
            // 未準備ならターゲットを記録し、prepare 完了後に適用
            pendingTarget = target
            // The target is kept unclamped here; fadeTo clamps it when it is replayed.
            pendingFadeDurationMs = durationMs
        }
    }

    fun release() {
        fadeJob?.cancel()
        stopAndReleaseCurrent()
    }
}
