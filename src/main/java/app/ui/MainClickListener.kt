/*
 * Routes clicks on the main screen's buttons, and the action number fixed at construction chooses
 * the branch: 0 quits, 1 plays or installs, 2 picks a folder, 3 installs, 4 opens drivers, 5 opens
 * settings, 6 shows logs, and any other value starts an update check. Every branch first
 * highlights a button on MainActivity, and all but 0 and 2 also update its detail panel. Calls
 * into NativeBridge are wrapped so a throwing native library reads as "not installed" or an empty
 * log.
 */
package app.ui

import android.content.Intent
import android.text.format.Formatter
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import com.teltevo.recomp.DriverActivity
import com.teltevo.recomp.InstallActivity
import com.teltevo.recomp.MainActivity
import com.teltevo.recomp.NativeBridge.INSTANCE as NativeBridge
import com.teltevo.recomp.R
import com.teltevo.recomp.SettingsActivity
import kotlin.concurrent.thread

internal class MainClickListener(

    private val activity: MainActivity,

    private val action: Int,

) : View.OnClickListener {

    override fun onClick(v: View?) {

        when (action) {

            0 -> {

                activity.highlightButton(activity.quitButton)

                // Ends the activity and also removes its task from the recent-apps list.
                activity.finishAndRemoveTask()

            }

            1 -> {

                activity.highlightButton(activity.play)

                activity.setDetail(

                    activity.getString(R.string.play_detail_title),

                    activity.status.text.toString(),

                )

                val dir = activity.prefs.gameDirectory

                // The game launches only when a directory is stored and the native check confirms
                // it; an empty directory skips the native call, and a throw from it counts as not
                // installed.
                if (dir.isNotEmpty() && try {

                        NativeBridge.nativeGameInstalled(dir)

                    } catch (t: Throwable) {

                        false

                    }

                ) {

                    activity.launchGame()

                } else {

                    // Without an installed game, the selected source decides: none opens the
                    // folder picker, a folder is checked in place, and any other source opens
                    // InstallActivity with its absolute path and auto_start set to true.
                    val selected = activity.selectedSource

                    when {

                        selected == null -> activity.pickFolder()

                        selected.isFolder -> activity.checkFolder(selected.file, null)

                        else -> activity.startActivity(

                            Intent(activity, InstallActivity::class.java)

                                .putExtra("initial_path", activity.selectedSource!!.file.absolutePath)

                                .putExtra("auto_start", true)

                        )

                    }

                }

            }

            2 -> {

                activity.highlightButton(activity.selectFolderButton)

                activity.pickFolder()

            }

            3 -> {

                activity.highlightButton(activity.installButton)

                activity.setDetail(

                    activity.getString(R.string.install_detail_title),

                    activity.getString(R.string.install_detail_body),

                )

                // The chooser appears only with two or more sources; otherwise InstallActivity
                // opens with no initial path.
                if (activity.sources.size > 1) {

                    val items = ArrayList<String>().apply {

                        // Labels keep the order of activity.sources, so dialog index i corresponds
                        // to sources[i], and each shows the name, folder or ISO, and a size
                        // formatted by Formatter.
                        activity.sources.mapTo(this) { source ->

                            val kind = if (source.isFolder) "folder" else "ISO"

                            "${source.file.name}  ($kind, ${Formatter.formatFileSize(activity, source.bytes)})"

                        }

                        // This extra entry sits at index sources.size, after every source, and the
                        // tapped index is passed to DialogClickListener.
                        add(activity.getString(R.string.choose_other_source))

                    }

                    AlertDialog.Builder(activity).run {

                        setTitle(R.string.install_detail_title)

                        setItems(

                            items.toTypedArray(),

                            DialogClickListener(activity, 3),

                        )

                        setNegativeButton(R.string.cancel, null)

                        show()

                    }

                } else {

                    activity.startActivity(Intent(activity, InstallActivity::class.java))

                }

            }

            4 -> {

                // Actions 4 to 6 require a Button as the clicked view, or the cast throws.
                activity.highlightButton(v as Button)

                activity.setDetail(

                    activity.getString(R.string.gpu_drivers_title),

                    activity.getString(R.string.drivers_detail_body),

                )

                activity.startActivity(Intent(activity, DriverActivity::class.java))

            }

            5 -> {

                activity.highlightButton(v as Button)

                activity.setDetail(

                    activity.getString(R.string.settings_detail_title),

                    activity.getString(R.string.settings_detail_body),

                )

                activity.startActivity(Intent(activity, SettingsActivity::class.java))

            }

            6 -> {

                activity.highlightButton(v as Button)

                activity.setDetail(activity.getString(R.string.view_logs), "")

                // The native log tail is read only when nativeReady is set; otherwise, or if the
                // call throws, LogReport receives an empty launcher log.
                val launcherLog = if (activity.nativeReady) {

                    try {

                        NativeBridge.nativeLogTail()

                    } catch (t: Throwable) {

                        ""

                    }

                } else ""

                val report = LogReport.build(activity, launcherLog)
                activity.showTextDialog(report, 11f)

            }

            else -> {

                activity.highlightButton(activity.updatesButton)

                activity.setDetail(activity.getString(R.string.check_updates_running), "")

                // The check runs on a daemon thread named update-check, so the click returns at
                // once and the thread does not keep the process alive.
                thread(isDaemon = true, name = "update-check") { DeferredTask(activity, true).invoke() }

            }

        }

    }

}
