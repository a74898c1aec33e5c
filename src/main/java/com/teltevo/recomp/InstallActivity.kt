package com.teltevo.recomp

import A.b_2
import E.HudTicker
import G.a_2
import S.BackCallbackRegistry
import S.ConfirmActionListener
import S.ImportResultCallback
import S.InstallClickListener
import S.InstallConfirmListener
import S.InstallDialogListener
import S.InstallTask
import S.SettingsStore
import b0.l_2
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
import f.c_2
import f.g
import f.j_2
import java.io.File
import java.io.InputStream

class InstallActivity : j_2() {
    lateinit var prefs: SettingsStore
    val mainHandler = Handler(Looper.getMainLooper())

    lateinit var sourceText: TextView
    lateinit var progress: ProgressBar
    lateinit var progressText: TextView
    lateinit var begin: Button
    lateinit var choose: Button
    lateinit var pick: Button
    lateinit var pickFolder: Button
    lateinit var cancel: Button

    var sourcePath: String = ""
    @Volatile var installing = false
    @Volatile var active = false
    @Volatile var inputStream: InputStream? = null
    val byteCounts = LongArray(2)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_install)

        val toolbar = findViewById<View>(R.id.toolbar)
        toolbar.setOnClickListener(InstallClickListener(this, 0))
        // With "required" set, the toolbar's parent is hidden.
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

        g().a(
            this,
            BackCallbackRegistry(this, 2)
        )

        // A tree URI is scanned only when no initial_path is given; otherwise the path below takes
        // over.
        intent.data?.let { uri ->
            if (intent.getStringExtra("initial_path") == null) scanDocuments(uri)
        }

        val initialPath = intent.getStringExtra("initial_path")
        if (!initialPath.isNullOrEmpty()) {
            val initialFile = File(initialPath)
            if (initialFile.exists()) {
                setSourcePath(initialPath)
                // With auto_start, the install begins at once, still subject to the space check.
                if (intent.getBooleanExtra("auto_start", false)) {
                    checkSpaceAndInstall()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops pending ticker posts so they cannot touch views after destroy.
        mainHandler.removeCallbacksAndMessages(null)
        active = false
        try {
            // Closing the shared stream may unblock a reader that is still running; any error from
            // close is ignored.
            inputStream?.close()
        } catch (_: Throwable) {
        }
        // A running native install is cancelled only if the library is loaded.
        if (installing) {
            if (NativeBridge.isLoaded())
                NativeBridge.nativeCancelInstall()
        }
    }

    val filePicker = j(
        ImportResultCallback(this, 0),
        androidx.fragment.app.m_2(5)
    )

    val folderPicker = j(
        ImportResultCallback(this, 1),
        androidx.fragment.app.m_2(5)
    )

    val permissionLauncher = j(
        ImportResultCallback(this, 2),
        androidx.fragment.app.m_2(3)
    )

    val ticker = HudTicker(3, this)

    /**
     * Only the direct children of the chosen folder are checked; subfolders are not entered.
     */
    fun scanDocuments(rootUri: Uri) {
        val rootDocId = DocumentsContract.getTreeDocumentId(rootUri)
        val buildDocUri = DocumentsContract.buildDocumentUriUsingTree(
            rootUri,
            if (DocumentsContract.isDocumentUri(this, rootUri)) DocumentsContract.getDocumentId(rootUri) else rootDocId
        )

        // Lists the direct children of the given document
        fun scanDocs(docUri: Uri): Array<a_2> {
            val uri = DocumentsContract.buildChildDocumentsUriUsingTree(
                docUri,
                DocumentsContract.getDocumentId(docUri)
            )

            val docIds = ArrayList<Uri>()
            var c: Cursor? = null
            try {
                // A null cursor makes c!! throw, which the catch below logs, so any failed query
                // yields an empty list.
                c = contentResolver.query(
                    uri,
                    arrayOf(DocumentsContract.Document.COLUMN_DOCUMENT_ID),
                    null, null, null
                )

                while (c!!.moveToNext()) {
                    val docId = c.getString(0)
                    val newDocUri = DocumentsContract.buildDocumentUriUsingTree(docUri, docId)
                    docIds.add(newDocUri)
                }
            } catch (e: Exception) {
                Log.w("DocumentFile", "Failed query: $e")
            } finally {
                c?.close()
            }

            return Array(docIds.size) { i -> a_2(this, docIds[i]) }
        }

        val allDocuments = scanDocs(buildDocUri)

        val flattenedDocuments: MutableList<a_2> = ArrayList<a_2>()
        for (i in allDocuments.indices) {
            val doc = allDocuments[i]
            val name = b_2.A(doc.a, doc.b, "_display_name") ?: ""
            val lowercaseName = name.lowercase()
            val mime = b_2.A(doc.a, doc.b, "mime_type")
            // Directories and entries with no MIME type are skipped.
            if (mime != "vnd.android.document/directory" && !TextUtils.isEmpty(mime)) {
                // Keep only the game files
                if (lowercaseName == "default.xex" || lowercaseName == "nxeart"
                    || lowercaseName.endsWith(".cpk", false)
                ) {
                    flattenedDocuments += doc
                }
            }
        }

        // Check for default.xex to validate this is a proper install
        val defaultXex = flattenedDocuments.firstOrNull { candidate ->
            val name = b_2.A(candidate.a, candidate.b, "_display_name")
            name?.equals(
                "default.xex",
                ignoreCase = true
            ) == true
        }

        // Without default.xex at the top level, the folder is rejected before any size check or
        // dialog.
        if (defaultXex == null) {
            showError(getString(R.string.install_not_valid))
            return
        }

        // Calculate required space
        var totalSize: Long = 0
        flattenedDocuments.forEach { totalSize += it.a() }

        // getExternalFilesDir returns null when shared storage is unavailable; internal storage is
        // used instead.
        val baseDir = getExternalFilesDir(null) ?: filesDir
        val destinationDir = File(baseDir, "game")
        // The directory must exist, because StatFs on a missing path throws.
        destinationDir.mkdirs()
        val availableSpace = StatFs(destinationDir.absolutePath).availableBytes

        g(this).apply {
            f(R.string.install_confirm_title)
            (b as c_2).f = getString(
                R.string.install_confirm_message,
                Formatter.formatFileSize(this@InstallActivity, totalSize),
                Formatter.formatFileSize(this@InstallActivity, availableSpace)
            )
            d(R.string.dialog_cancel, null)
            // The listener receives both sizes and the filtered file list, so the decision to
            // proceed is made there.
            e(R.string.install, InstallConfirmListener(availableSpace, totalSize, this@InstallActivity, flattenedDocuments, defaultXex, destinationDir))
            g()
        }
    }


    fun onInstallFinished(outputDir: File) {
        // Remember the installed game directory
        prefs.setGameDirectory(outputDir.absolutePath)
        progressText.text = getString(R.string.install_finished)
        // Clean up temp import files
        val baseDir = getExternalFilesDir(null) ?: filesDir
        l_2.S(File(baseDir, "import"))

        // With auto_start, the game opens directly and this screen closes; otherwise the user is
        // asked.
        if (intent.getBooleanExtra("auto_start", false)) {
            startActivity(Intent(this, GameActivity::class.java))
            finish()
        } else {
            g(this).apply {
                f(R.string.settings_item_install)
                c(R.string.install_finished)
                e(R.string.dialog_ok, InstallDialogListener(this@InstallActivity, 0))
                d(R.string.dialog_no, InstallDialogListener(this@InstallActivity, 1))
                g()
            }
        }
    }

    fun showError(msg: String) {
        g(this).apply {
            (b as c_2).f = msg
            e(R.string.dialog_no, null)
            g()
        }
    }

    fun startInstall(destDir: File) {
        // Set before the task starts, so a second call to checkSpaceAndInstall returns early.
        installing = true
        setBusy(true)
        mainHandler.post(ticker)

        b_2.L(false, "install", InstallTask(this, destDir, 0), 23)
    }

    fun setBusy(busy: Boolean) {
        // Begin stays disabled until a source is set and the native library is loaded.
        begin.isEnabled = !busy && sourcePath.isNotEmpty() && NativeBridge.isLoaded()
        choose.isEnabled = !busy
        pick.isEnabled = !busy
        pickFolder.isEnabled = !busy

        val visibility = if (busy) View.GONE else View.VISIBLE
        val buttons = listOf(pick, pickFolder, choose, begin)
        buttons.forEach { it.setVisibility(visibility) }
        progress.visibility = if (busy) View.VISIBLE else View.GONE
        cancel.visibility = if (busy) View.VISIBLE else View.GONE
        // Cancel is usable only while busy.
        cancel.isEnabled = busy
    }

    fun setSourcePath(path: String) {
        sourcePath = path
        sourceText.text = getString(R.string.install_source_label, path)
        begin.isEnabled = NativeBridge.isLoaded()
    }

    fun checkSpaceAndInstall() {
        // Returns without action when the library is missing or an install is already running.
        if (!NativeBridge.isLoaded() || installing) return

        val baseDir = getExternalFilesDir(null) ?: filesDir
        val destinationDir = File(baseDir, "game")
        destinationDir.mkdirs()

        val availableSpace = StatFs(destinationDir.absolutePath).availableBytes
        // Below the threshold the user may still continue through "install anyway"; the install is
        // not blocked.
        if (availableSpace < INSTALL_REQUIRED_BYTES) {
            g(this).apply {
                f(R.string.settings_item_install)
                (b as c_2).f = getString(R.string.install_space_error, Formatter.formatFileSize(this@InstallActivity, availableSpace))
                d(R.string.dialog_cancel, null)
                e(R.string.install_anyway, ConfirmActionListener(this@InstallActivity, destinationDir, 4))
                g()
            }
            return
        }

        startInstall(destinationDir)
    }

    companion object {
        /**
         * 7 × 1024³ bytes, which is 7 GiB.
         */
        private const val INSTALL_REQUIRED_BYTES = 7_516_192_768L
    }
}
