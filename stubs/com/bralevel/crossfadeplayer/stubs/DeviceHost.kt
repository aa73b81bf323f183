// Sets up the device stand-ins for one test or console run and plays the user's part at the system pickers:
// storage (LocalDirDocumentsProvider over a directory), background sounds (MediaPlayer told about every source) and
// time (the main looper's and Compose's clocks, with the app's real threads kept up), and the system's part in running
// PlaybackService (Robolectric neither creates a bound service nor hands it the intents started for it). The shadows for ContentResolver,
// tags, AudioTrack and Equalizer are in place for every test through src/test/resources/robolectric.properties.
package com.bralevel.crossfadeplayer.stubs

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ProviderInfo
import android.net.Uri
import android.os.Looper
import android.provider.DocumentsContract
import androidx.compose.ui.test.junit4.ComposeTestRule
import com.bralevel.crossfadeplayer.playback.PlaybackService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ServiceController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import java.io.File
import java.time.Duration

object DeviceHost {
    /** Serves [musicDir] as the device's storage under the returned authority; call once per test, before the app reads it. */
    fun install(context: Context, musicDir: File): String {
        LocalDirDocumentsProvider.dir = musicDir.canonicalFile.apply { mkdirs() }
        // DocumentsProvider.attachInfo insists on exported + grantUriPermissions + MANAGE_DOCUMENTS permissions
        val provider = ProviderInfo().apply {
            authority = LocalDirDocumentsProvider.AUTHORITY; exported = true; grantUriPermissions = true
            readPermission = Manifest.permission.MANAGE_DOCUMENTS; writePermission = Manifest.permission.MANAGE_DOCUMENTS
            packageName = context.packageName; name = LocalDirDocumentsProvider::class.java.name
        }
        Robolectric.buildContentProvider(LocalDirDocumentsProvider::class.java).create(provider)
        // a device lists its documents providers, so DocumentsContract.isDocumentUri knows this authority's documents
        shadowOf(context.packageManager).apply {
            addOrUpdateProvider(provider)
            addIntentFilterForProvider(ComponentName(context, LocalDirDocumentsProvider::class.java), IntentFilter(DocumentsContract.PROVIDER_INTERFACE))
        }
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        ClockedShadowAudioTrack.tracks.clear()
        val app = context.applicationContext as Application
        val intent = Intent(app, PlaybackService::class.java)
        service = Robolectric.buildService(PlaybackService::class.java, intent).create().also {
            shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, PlaybackService::class.java), it.get().onBind(intent))
        }
        return LocalDirDocumentsProvider.AUTHORITY
    }

    /** The app's PlaybackService as the system runs it: created at install, bound by the app, started by [pass]. */
    var service: ServiceController<PlaybackService>? = null
        private set
    private var startId = 0

    /** Hands each intent the app (or a notification or widget button) has started since the last call to the service. */
    fun deliverStartedServices() {
        val app = RuntimeEnvironment.getApplication()
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: return
            if (intent.component?.className == PlaybackService::class.java.name) service?.withIntent(intent)?.startCommand(0, ++startId)
        }
    }

    private fun id(path: String) = LocalDirDocumentsProvider.idOf(File(LocalDirDocumentsProvider.dir, path))

    /** What the folder picker returns for [path] (relative to the music directory; "." is the directory itself). */
    fun treeUri(path: String): Uri = DocumentsContract.buildTreeDocumentUri(LocalDirDocumentsProvider.AUTHORITY, id(path))

    /** What the open/create document pickers return for the file at [path]. */
    fun documentUri(path: String): Uri = DocumentsContract.buildDocumentUri(LocalDirDocumentsProvider.AUTHORITY, id(path))

    /**
     * Answers the picker that [activity] has just opened, as a user choosing [path] there: the folder picker gets its
     * tree, the open document picker that file; the create document picker creates the file (in [path] under the
     * suggested name when [path] is a folder or ends with '/').
     */
    fun answerPicker(activity: Activity, path: String): Uri {
        val started = shadowOf(activity).nextStartedActivityForResult ?: error("no picker is open")
        val uri = when (started.intent.action) {
            Intent.ACTION_OPEN_DOCUMENT_TREE -> treeUri(path)
            Intent.ACTION_CREATE_DOCUMENT -> {
                val f = File(LocalDirDocumentsProvider.dir, path).let {
                    if (it.isDirectory || path.endsWith("/")) File(it, started.intent.getStringExtra(Intent.EXTRA_TITLE)!!) else it }
                f.parentFile?.mkdirs(); f.createNewFile()
                documentUri(f.relativeTo(LocalDirDocumentsProvider.dir).path)
            }
            else -> documentUri(path).also { require(File(LocalDirDocumentsProvider.dir, path).isFile) { "no file $path" } }
        }
        val data = Intent().setData(uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or
            Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, data)
        return uri
    }

    /**
     * Lets [ms] of device time pass in steps of 20 ms: the main looper runs what falls due, [compose]'s clock (which
     * drives LaunchedEffect timers) follows, and after each step the app's work on real threads (ExoPlayer's playback
     * and loading, Dispatchers.IO, Room) gets real time until it waits again, as it would take no time on a device.
     */
    fun pass(ms: Long, compose: ComposeTestRule? = null) {
        var left = ms
        while (left > 0) {
            val d = minOf(20, left); left -= d
            deliverStartedServices()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(d))
            compose?.mainClock?.advanceTimeBy(d, ignoreFrameDuration = true)
            val end = System.nanoTime() + 200_000_000
            do Thread.sleep(1) while (workersBusy() && System.nanoTime() < end)
        }
    }

    private val WORKERS = listOf("ExoPlayer", "DefaultDispatcher", "arch_disk_io")
    private fun workersBusy(): Boolean {
        val threads = arrayOfNulls<Thread>(Thread.activeCount() + 16)
        return threads.take(Thread.enumerate(threads)).any { t -> t!!.state == Thread.State.RUNNABLE && WORKERS.any { t.name.startsWith(it) } }
    }
}
