/*
 * Dispatches each broadcast by mode and casts activity to the type that mode needs, so a receiver
 * must be built with an activity matching its mode or the cast throws. In mode 0, capture commands
 * are posted to the UI thread, while macro commands call MacroRecorder directly on the receiver's
 * thread. Replies are passed to the FileOrFormatFunction built for that broadcast. Macro names
 * from the intent go through isMacroName before saving or playing.
 */
package app.ui

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import app.ui.GameActivityTask as PendingCaptureAction
import com.teltevo.recomp.GameActivity
import com.teltevo.recomp.MainActivity
import com.teltevo.recomp.R
import java.io.File

/**
 * Receiver shared by several broadcasts, chosen by [mode]: 0 runs
 * remote-control commands for captures and macros, 1 hands MainActivity's
 * own finished apk download to the package installer and shows a dialog
 * if that fails, anything else calls through to [activity].
 */
class ActionReceiver(
    val mode: Int,
    val activity: Any,
) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        when (mode) {
            0 -> {
                // Commands are only honoured while the opt-in
                // .remote_control file is in the macro folder.
                val activity = this.activity as GameActivity
                val dir = MacroRecorder.macroDir(activity)
                if (!File(dir, ".remote_control").exists()) return
                // With no name extra, "stop" and "play" use the macro called "last".
                val named = intent.getStringExtra("name") ?: "last"
                val reply = FileOrFormatFunction(4)
                // A missing cmd ends handling, and an unknown cmd matches no branch, so it does
                // nothing and sends no reply.
                when (intent.getStringExtra("cmd") ?: return) {
                    "capture_start" -> activity.runOnUiThread(PendingCaptureAction(activity, 2))
                    "capture_stop" -> activity.runOnUiThread(
                        CaptureStopAction(activity, named, intent, reply, 1))
                    "record" -> {
                        MacroRecorder.startRecording()
                        reply("recording")
                    }
                    "stop" -> if (isMacroName(dir, named)) reply(
                        "saved " + MacroRecorder.saveRecording(activity, named) +
                            " events as " + named,
                    )
                    "list" -> reply("macros: " + MacroRecorder.listMacros(activity))
                    "play" -> if (isMacroName(dir, named)) {
                        // Without a loops extra, the macro plays once.
                        val loops = intent.getIntExtra("loops", 1)
                        MacroRecorder.playMacro(activity, named, loops, CallbackAdapter(reply, 0, named))
                    }
                    "stopplay" -> {
                        MacroRecorder.playing = false
                        MacroRecorder.playbackThread?.interrupt()
                    }
                }
            }
            1 -> {
                val activity = this.activity as MainActivity
                val id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L)
                // Ignores downloads that this activity did not start.
                if (id != activity.downloadId) return
                // Clearing the id first means a second broadcast for the same download is ignored.
                activity.downloadId = -1L
                try {
                    val dm = activity.getSystemService(Context.DOWNLOAD_SERVICE)
                        as DownloadManager
                    // A download without a file URI returns quietly, with no dialog.
                    val uri = dm.getUriForDownloadedFile(id) ?: return
                    activity.startActivity(Intent(Intent.ACTION_VIEW).apply {
                        setDataAndType(uri, "application/vnd.android.package-archive")
                        // The installer runs outside this task and needs read access granted to
                        // the content URI.
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    })
                } catch (t: Throwable) {
                    AlertDialog.Builder(activity).apply {
                        setMessage(R.string.update_no_update_title)
                        setPositiveButton(R.string.open_download_page, DialogClickListener(activity, 0))
                        setNegativeButton(R.string.cancel, null)
                    }.show()
                }
            }
            else -> (activity as AppCompatDelegate).applyDayNight()
        }
    }

    // A macro name must resolve to a file directly inside the macro folder.
    private fun isMacroName(dir: File, name: String): Boolean = runCatching {
        // Canonical paths resolve ".." and links, so "../x" gives a parent above base and "a/b"
        // gives base/a; both fail the check, as does any IOException.
        val base = dir.canonicalFile
        File(base, "$name.macro").canonicalFile.parentFile == base
    }.getOrDefault(false)
}
