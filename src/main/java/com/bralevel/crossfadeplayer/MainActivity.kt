/*
 * Hosts the whole Compose UI and holds the connection to the playback service. onCreate binds
 * PlaybackService and sets the content, themed by the view model's theme mode and accent color.
 * The ServiceConnection writes binder as Compose state, so effects keyed on it run again when the
 * service connects or drops. The activity-result launchers either hand the picked uri to
 * LibraryViewModel or store it in a pending-uri state for the UI. onDestroy unbinds the connection
 * that onCreate bound.
 */
package com.bralevel.crossfadeplayer

import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.documentfile.provider.DocumentFile
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.bralevel.crossfadeplayer.data.Song
import com.bralevel.crossfadeplayer.playback.CrossfadeController
import com.bralevel.crossfadeplayer.playback.PlaybackService
import com.bralevel.crossfadeplayer.ui.library.LibraryViewModel
import com.bralevel.crossfadeplayer.ui.player.QueueHistoryViewModel
import com.bralevel.crossfadeplayer.ui.playlist.PlaylistViewModel
import com.bralevel.crossfadeplayer.ui.theme.CrossfadePlayerTheme

class MainActivity : ComponentActivity() {
    /**
     * Each view model is built lazily from the activity's store and default factory; a null extras
     * producer means the activity's default creation extras are used.
     */
    val viewModel: LibraryViewModel by ViewModelLazy(
        LibraryViewModel::class,
        ViewModelStoreProvider(this),
        ViewModelFactoryProvider(this),
        ViewModelCreationExtrasProvider(null, this),
    )
    val playlistViewModel: PlaylistViewModel by ViewModelLazy(
        PlaylistViewModel::class,
        ViewModelStoreProvider(this),
        ViewModelFactoryProvider(this),
        ViewModelCreationExtrasProvider(null, this),
    )
    val queueHistoryViewModel: QueueHistoryViewModel by ViewModelLazy(
        QueueHistoryViewModel::class,
        ViewModelStoreProvider(this),
        ViewModelFactoryProvider(this),
        ViewModelCreationExtrasProvider(null, this),
    )

    // Compose state: LaunchedEffects are keyed on these.
    var binder: PlaybackService.LocalBinder? by mutableStateOf(null)
        /**
         * Only the ServiceConnection callbacks set binder, so its value follows the connection.
         */
        private set
    /**
     * The backup callbacks assign the uri unchecked, so a cancelled picker stores null here.
     */
    var pendingBackupExportUri: Uri? by mutableStateOf(null)
    var pendingBackupImportUri: Uri? by mutableStateOf(null)

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            binder = service as PlaybackService.LocalBinder
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            binder = null
        }
    }

    // 曲の読み込みと歌詞修正メモ・ファイル操作の書き込みのため、読み書き両方の権限を保持する
    val openDocumentTree = registerForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri ->
        if (uri == null) return@registerForActivityResult
        // Persisting the grant keeps the tree usable after the process restarts; the folder is
        // registered only after the grant is taken.
        contentResolver.takePersistableUriPermission(
            uri,
            Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION,
        )
        viewModel.addFolder(uri.toString())
    }
    val openCustomSoundFile = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri == null) return@registerForActivityResult
        contentResolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // Uses the raw uri string as the label when the document reports no display name.
        val name = DocumentFile.fromSingleUri(this, uri)?.name ?: uri.toString()
        viewModel.addCustomBackgroundSound(name, uri.toString())
    }
    /**
     * Export and import only record the chosen uri in Compose state; this class reads and writes
     * no backup file.
     */
    val createBackupFile =
        registerForActivityResult(ActivityResultContracts.CreateDocument("application/json")) { uri ->
            pendingBackupExportUri = uri
        }
    val openBackupFile = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        pendingBackupImportUri = uri
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // binder stays null until onServiceConnected fires, so the first compositions run without
        // a service.
        bindService(Intent(this, PlaybackService::class.java), connection, BIND_AUTO_CREATE)
        setContent {
            val themeMode = viewModel.themeMode.collectAsStateWithLifecycle()
            val accentColor = viewModel.accentColor.collectAsStateWithLifecycle()
            // The stored Long is passed to Color(Int) as an ARGB value; toInt keeps its low 32
            // bits.
            CrossfadePlayerTheme(themeMode.value, Color(accentColor.value.toInt())) {
                MainActivityOnCreateContent(this, themeMode, accentColor)()
            }
        }
    }

    override fun onDestroy() {
        unbindService(connection)
        super.onDestroy()
    }

    /** 接続したサービスがすでに再生しているコントローラーを受け取る。 */
    fun handleBinder(controller: MutableState<CrossfadeController?>) {
        // Stores null while no service is bound, replacing any earlier controller.
        controller.value = binder?.currentController()
    }

    suspend fun markLyricFix(song: Song, positionMs: Long) {
        // Each call builds a new LyricFixAction, and the caller supplies the coroutine, as
        // PlayerDestination does through lifecycleScope.
        LyricFixAction(this, song, positionMs).run()
    }
}
