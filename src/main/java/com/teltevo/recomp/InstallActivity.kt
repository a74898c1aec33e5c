/*
 * Takes the user from choosing a game source to an installed game directory, with a busy UI while
 * the copy runs. A tree URI in the launching intent goes through scanDocuments, which filters the
 * top-level files, totals their size and asks for confirmation. A file path goes through
 * setSourcePath and checkSpaceAndInstall, which compares free space with a fixed threshold.
 * startInstall sets installing, switches the UI to busy, posts ticker to mainHandler and runs
 * ContextTask(this, destDir, 0) on a thread named "install". onInstallFinished records the
 * directory and removes the temporary import folder, and onDestroy stops handler work, closes
 * activeStream and cancels the native install if one is running.
 */
package com.teltevo.recomp

import com.teltevo.recomp.NativeBridge.INSTANCE as NativeBridge
import perf.hud.HudTicker
import androidx.documentfile.provider.DocumentFile
import app.ui.BackCallbackRegistry
import app.ui.ConfirmActionListener
import app.ui.ImportResultCallback
import app.ui.InstallClickListener
import app.ui.FolderImportConfirmListener
import app.ui.InstallDialogListener
import app.ui.ContextTask
import app.ui.SettingsStore
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.StatFs
import android.provider.DocumentsContract
import android.text.TextUtils
import android.text.format.Formatter
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import java.io.File
import java.io.InputStream
import kotlin.concurrent.thread

class InstallActivity : AppCompatActivity() {
    lateinit var prefs: SettingsStore
    /**
     * Runs on the main looper. onDestroy clears every pending callback and message on it, which
     * drops any ticker runs still queued.
     */
    @JvmField
    val mainHandler = Handler(Looper.getMainLooper())

    lateinit var sourceText: TextView
    lateinit var progress: ProgressBar
    lateinit var progressText: TextView
    lateinit var begin: Button
    lateinit var choose: Button
    lateinit var pick: Button
    lateinit var pickFolder: Button
    lateinit var cancel: Button

    /**
     * An empty path means no source has been chosen yet, and setBusy keeps the begin button
     * disabled in that state.
     */
    @JvmField
    var sourcePath: String = ""
    /**
     * startInstall sets this to true. checkSpaceAndInstall refuses to start a second install while
     * it is true, and onDestroy reads it to decide whether to cancel the native install.
     */
    @JvmField
    @Volatile var installing = false
    @JvmField
    @Volatile var active = false
    /**
     * onDestroy closes this stream and ignores any Throwable from close.
     */
    @JvmField @Volatile var activeStream: InputStream? = null
    @JvmField val progressBytes = LongArray(2)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_install)

        val toolbar = findViewById<View>(R.id.toolbar)
        toolbar.setOnClickListener(InstallClickListener(this, 0))
        // With the "required" extra, the toolbar's parent container is hidden instead of the
        // toolbar itself.
        if (intent.getBooleanExtra("required", false)) (toolbar.parent as View).visibility = View.GONE

        prefs = SettingsStore(this)

        setTitle(getString(R.string.settings_item_install))

        sourceText = findViewById(R.id.install_source)
        progress = findViewById(R.id.progress)
        progressText = findViewById(R.id.progress_text)
        begin = findViewById(R.id.begin_install)
        choose = findViewById(R.id.choose_game)
        pick = findViewById(R.id.pick_button)
        pickFolder = findViewById(R.id.pick_folder_button)
        cancel = findViewById(R.id.cancel_install)

        sourceText.text = getString(R.string.install_select_source)

        pick.setOnClickListener(InstallClickListener(this, 1))
        pickFolder.setOnClickListener(InstallClickListener(this, 2))
        choose.setOnClickListener(InstallClickListener(this, 3))
        begin.setOnClickListener(InstallClickListener(this, 4))
        cancel.setOnClickListener(InstallClickListener(this, 5))

        onBackPressedDispatcher.addCallback(
            this,
            BackCallbackRegistry(this, 2)
        )

        // When initial_path is present, the intent URI is never scanned, even if initial_path is
        // empty. An empty initial_path is also skipped by the check below, so nothing is
        // preselected at all.
        intent.data?.let { uri ->
            if (intent.getStringExtra("initial_path") == null) scanDocuments(uri)
        }

        val initialPath = intent.getStringExtra("initial_path")
        if (!initialPath.isNullOrEmpty()) {
            val initialFile = File(initialPath)
            // A path that does not exist is ignored silently, and the source label keeps its
            // "select source" text.
            if (initialFile.exists()) {
                setSourcePath(initialPath)
                // The same auto_start extra later makes onInstallFinished jump straight to
                // GameActivity.
                if (intent.getBooleanExtra("auto_start", false)) {
                    checkSpaceAndInstall()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mainHandler.removeCallbacksAndMessages(null)
        active = false
        try {
            activeStream?.close()
        } catch (_: Throwable) {
        }
        // nativeCancelInstall is only called when the native library is loaded.
        if (installing) {
            if (NativeBridge.isLoaded())
                NativeBridge.nativeCancelInstall()
        }
    }

    /**
     * The launchers are registered as property initializers, so they exist before onCreate. Result
     * launchers must be registered before the activity reaches STARTED.
     */
    val filePicker = registerForActivityResult(ActivityResultContracts.StartActivityForResult(),
        ImportResultCallback(this, 0),
    )

    val documentPicker = registerForActivityResult(ActivityResultContracts.StartActivityForResult(),
        ImportResultCallback(this, 1),
    )

    val folderPicker = registerForActivityResult(ActivityResultContracts.OpenDocumentTree(),
        ImportResultCallback(this, 2),
    )

    val ticker = HudTicker(3, this)

    /**
     * rootUri may point at the tree root or at a document inside the tree. Scanning starts at that
     * document when there is one, otherwise at the tree root.
     */
    fun scanDocuments(rootUri: Uri) {
        val rootDocId = DocumentsContract.getTreeDocumentId(rootUri)
        val startDocUri = DocumentsContract.buildDocumentUriUsingTree(
            rootUri,
            if (DocumentsContract.isDocumentUri(this, rootUri)) DocumentsContract.getDocumentId(rootUri) else rootDocId
        )

        // Lists the direct children of the given document
        fun listChildren(docUri: Uri): Array<DocumentFile> {
            val uri = DocumentsContract.buildChildDocumentsUriUsingTree(
                docUri,
                DocumentsContract.getDocumentId(docUri)
            )

            val childUris = ArrayList<Uri>()
            var cursor: Cursor? = null
            try {
                // A null cursor makes cursor!! throw, which the catch below logs, so any failed query
                // yields an empty list.
                cursor = contentResolver.query(
                    uri,
                    arrayOf(DocumentsContract.Document.COLUMN_DOCUMENT_ID),
                    null, null, null
                )

                while (cursor!!.moveToNext()) {
                    val docId = cursor.getString(0)
                    val childUri = DocumentsContract.buildDocumentUriUsingTree(docUri, docId)
                    childUris.add(childUri)
                }
            } catch (e: Exception) {
                Log.w("DocumentFile", "Failed query: $e")
            } finally {
                cursor?.close()
            }

            // Each child ID becomes a single-document DocumentFile, so name, type and length are
            // queried per file later.
            return Array(childUris.size) { i -> DocumentFile.fromSingleUri(this, childUris[i])!! }
        }

        // Only direct children are listed, so game files inside subfolders are never found.
        val allDocuments = listChildren(startDocUri)

        val gameFiles: ArrayList<DocumentFile> = ArrayList<DocumentFile>()
        for (i in allDocuments.indices) {
            val doc = allDocuments[i]
            val name = doc.name ?: ""
            val lowercaseName = name.lowercase()
            val mime = doc.type
            // Directories and entries with a null or empty MIME type are skipped. For example,
            // "Data01.CPK" lowercases to "data01.cpk" and is kept. "DEFAULT.XEX" matches exactly,
            // while "default.xex.bak" matches nothing.
            if (mime != "vnd.android.document/directory" && !TextUtils.isEmpty(mime)) {
                // Keep only the game files
                if (lowercaseName == "default.xex" || lowercaseName == "nxeart"
                    || lowercaseName.endsWith(".cpk", false)
                ) {
                    gameFiles += doc
                }
            }
        }

        // Check for default.xex to validate this is a proper install
        val defaultXex = gameFiles.firstOrNull { candidate ->
            val name = candidate.name
            // A null name gives null, and null == true is false, so unnamed files never match.
            name?.equals(
                "default.xex",
                ignoreCase = true
            ) == true
        }

        // Without default.xex, only the error dialog appears; no directory is created and nothing
        // is copied.
        if (defaultXex == null) {
            showError(getString(R.string.install_not_valid))
            return
        }

        // Calculate required space
        var totalSize: Long = 0
        // The sum covers only the kept files. DocumentFile.length() reports 0 when the size is
        // unknown, so such files add nothing. For example, files of 1 GiB and 3 GiB give 4 GiB.
        gameFiles.forEach { totalSize += it.length() }

        // Falls back to internal storage when external app storage is unavailable.
        // onInstallFinished and checkSpaceAndInstall use the same choice, so "game" and "import"
        // resolve under the same base directory.
        val baseDir = getExternalFilesDir(null) ?: filesDir
        val destinationDir = File(baseDir, "game")
        // The directory is created first because StatFs needs an existing path.
        destinationDir.mkdirs()
        val availableSpace = StatFs(destinationDir.absolutePath).availableBytes

        AlertDialog.Builder(this).apply {
            setTitle(R.string.install_confirm_title)
            val message = getString(
                R.string.install_confirm_message,
                Formatter.formatFileSize(this@InstallActivity, totalSize),
                Formatter.formatFileSize(this@InstallActivity, availableSpace)
            )
            setMessage(message)
            setNegativeButton(R.string.dialog_cancel, null)
            // No size comparison happens here; both figures go to the listener together with the
            // file list and destination.
            setPositiveButton(R.string.install, FolderImportConfirmListener(availableSpace, totalSize, this@InstallActivity, gameFiles, defaultXex, destinationDir))
            show()
        }
    }


    fun onInstallFinished(outputDir: File) {
        // Remember the installed game directory
        prefs.setGameDirectory(outputDir.absolutePath)
        progressText.text = getString(R.string.install_finished)
        // Clean up temp import files
        val baseDir = getExternalFilesDir(null) ?: filesDir
        // The temporary "import" folder is deleted whether or not it exists, and a failed deletion
        // is ignored.
        File(baseDir, "import").deleteRecursively()

        if (intent.getBooleanExtra("auto_start", false)) {
            startActivity(Intent(this, GameActivity::class.java))
            finish()
        } else {
            AlertDialog.Builder(this).apply {
                setTitle(R.string.settings_item_install)
                setMessage(R.string.install_finished)
                setPositiveButton(R.string.dialog_ok, InstallDialogListener(this@InstallActivity, 0))
                setNegativeButton(R.string.dialog_no, InstallDialogListener(this@InstallActivity, 1))
                show()
            }
        }
    }

    fun showError(msg: String) {
        AlertDialog.Builder(this).apply {
            setMessage(msg)
            setPositiveButton(R.string.dialog_ok, null)
            show()
        }
    }

    fun startInstall(destDir: File) {
        // installing is set before the worker thread starts, so a second checkSpaceAndInstall call
        // during the handoff already returns early.
        installing = true
        setBusy(true)
        mainHandler.post(ticker)

        thread(name = "install") { ContextTask(this, destDir, 0).invoke() }
    }

    fun setBusy(busy: Boolean) {
        // Begin needs all three conditions: not busy, a chosen source and a loaded native library.
        begin.isEnabled = !busy && sourcePath.isNotEmpty() && NativeBridge.isLoaded()
        choose.isEnabled = !busy
        pick.isEnabled = !busy
        pickFolder.isEnabled = !busy

        // Busy hides the four source and start buttons and shows progress and cancel; not busy
        // reverses both.
        val visibility = if (busy) View.GONE else View.VISIBLE
        val buttons = listOf(pick, pickFolder, choose, begin)
        buttons.forEach { it.setVisibility(visibility) }
        progress.visibility = if (busy) View.VISIBLE else View.GONE
        cancel.visibility = if (busy) View.VISIBLE else View.GONE
        cancel.isEnabled = busy
    }

    fun setSourcePath(path: String) {
        sourcePath = path
        sourceText.text = getString(R.string.install_source_label, path)
        // Unlike setBusy, this checks only that the native library is loaded, because a source has
        // just been set.
        begin.isEnabled = NativeBridge.isLoaded()
    }

    fun checkSpaceAndInstall() {
        // Returns without any message when the library is missing or an install is already
        // running.
        if (!NativeBridge.isLoaded() || installing) return

        val baseDir = getExternalFilesDir(null) ?: filesDir
        val destinationDir = File(baseDir, "game")
        destinationDir.mkdirs()

        val availableSpace = StatFs(destinationDir.absolutePath).availableBytes
        // For example, 5 GiB free is below the threshold, so the dialog offers "install anyway".
        // With 8 GiB free, the install starts directly.
        if (availableSpace < INSTALL_REQUIRED_BYTES) {
            AlertDialog.Builder(this).apply {
                setTitle(R.string.settings_item_install)
                setMessage(getString(R.string.install_space_error, Formatter.formatFileSize(this@InstallActivity, availableSpace)))
                setNegativeButton(R.string.dialog_cancel, null)
                setPositiveButton(R.string.install_anyway, ConfirmActionListener(this@InstallActivity, destinationDir, 4))
                show()
            }
            return
        }

        startInstall(destinationDir)
    }

    companion object {
        /**
         * 7 × 1024³ bytes, that is 7 GiB.
         */
        private const val INSTALL_REQUIRED_BYTES = 7_516_192_768L
    }
}
