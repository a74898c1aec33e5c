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

                activity.finishAndRemoveTask()

            }

            1 -> {

                activity.highlightButton(activity.play)

                activity.setDetail(

                    activity.getString(0x7f0d00e5),

                    activity.status.text.toString(),

                )

                val dir = activity.prefs.gameDirectory

                if (dir.isNotEmpty() && try {

                        NativeBridge.nativeGameInstalled(dir)

                    } catch (t: Throwable) {

                        false

                    }

                ) {

                    activity.launchGame()

                } else {

                    val sel = activity.selectedSource

                    when {

                        sel == null -> activity.pickFolder()

                        sel.isFolder -> activity.checkFolder(sel.file, null)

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

                    activity.getString(0x7f0d00b8),

                    activity.getString(0x7f0d00b9),

                )

                if (activity.sources.size > 1) {

                    val items = ArrayList<String>().apply {

                        activity.sources.mapTo(this) { src ->

                            val kind = if (src.isFolder) "folder" else "ISO"

                            "${src.file.name}  ($kind, ${Formatter.formatFileSize(activity, src.bytes)})"

                        }

                        add(activity.getString(0x7f0d0056))

                    }

                    AlertDialog.Builder(activity).run {

                        setTitle(0x7f0d00b8)

                        setItems(

                            items.toTypedArray(),

                            DialogClickListener(activity, 3),

                        )

                        setNegativeButton(0x7f0d003a, null)

                        show()

                    }

                } else {

                    activity.startActivity(Intent(activity, InstallActivity::class.java))

                }

            }

            4 -> {

                activity.highlightButton(v as Button)

                activity.setDetail(

                    activity.getString(0x7f0d00a5),

                    activity.getString(0x7f0d006e),

                )

                activity.startActivity(Intent(activity, DriverActivity::class.java))

            }

            5 -> {

                activity.highlightButton(v as Button)

                activity.setDetail(

                    activity.getString(0x7f0d0081),

                    activity.getString(0x7f0d012f),

                )

                activity.startActivity(Intent(activity, SettingsActivity::class.java))

            }

            6 -> {

                activity.highlightButton(v as Button)

                activity.setDetail(activity.getString(0x7f0d015a), "")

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

                activity.setDetail(activity.getString(0x7f0d0055), "")

                thread(isDaemon = true, name = "update-check") { DeferredTask(activity, true).invoke() }

            }

        }

    }

}
