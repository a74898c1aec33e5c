package app.ui

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import app.ui.AppUtils as DriverResult
import com.teltevo.recomp.DriverActivity

internal class DriverClickListener(
    private val activity: DriverActivity,
    private val mode: Int,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (mode) {
            0 -> {
                activity.onBackPressedDispatcher.onBackPressed()
            }
            1 -> {
                val i = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
                    addCategory(Intent.CATEGORY_OPENABLE)
                    type = "*/*"
                    putExtra(
                        Intent.EXTRA_MIME_TYPES,
                        arrayOf("application/zip", "application/octet-stream", "*/*"),
                    )
                }
                activity.pickDriverLauncher.launch(i)
            }
            else -> {
                val btn = v as Button
                // The renderer stays empty when the GPU can't be queried.
                val renderer = runCatching {
                    DriverResult.detectGpuTier(
                        activity,
                        activity.prefs,
                    ).specs.gpu
                }.getOrDefault("")
                val isAdrenoDevice = DriverDownloader.adrenoGeneration(renderer) in 6..8
                if (isAdrenoDevice) {
                    val items = arrayOf(
                        activity.getString(0x7f0d0076),
                        activity.getString(0x7f0d0075),
                    )
                    AlertDialog.Builder(activity).run {
                        setTitle(0x7f0d0068)
                        setItems(
                            items,
                            ChoiceClickListener(activity, btn, renderer, 0),
                        )
                        setNegativeButton(0x7f0d003a, null)
                        show()
                    }
                } else {
                    Toast.makeText(activity, 0x7f0d0071, Toast.LENGTH_LONG).show()
                }
            }
        }
    }
}
