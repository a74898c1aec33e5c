/*
 * Handles clicks for the driver screen's buttons, and the mode fixed at construction picks the
 * behaviour: 0 goes back, 1 opens the system document picker for a driver archive, and any other
 * value offers a driver download. The download path reads the GPU renderer string through
 * AppUtils.detectDeviceTier. It opens the source dialog only when
 * DriverDownloader.adrenoGeneration reports 6 to 8, and it hands the chosen item, the clicked
 * button and the renderer to ChoiceClickListener.
 */
package app.ui

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.teltevo.recomp.DriverActivity
import com.teltevo.recomp.R

internal class DriverClickListener(
    private val activity: DriverActivity,
    private val mode: Int,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (mode) {
            0 -> {
                activity.onBackPressedDispatcher.onBackPressed()
            }
            1 -> {
                val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
                    addCategory(Intent.CATEGORY_OPENABLE)
                    type = "*/*"
                    putExtra(
                        Intent.EXTRA_MIME_TYPES,
                        arrayOf("application/zip", "application/octet-stream", "*/*"),
                    )
                }
                // The chosen document is delivered to the activity's pickDriverLauncher callback,
                // not to this listener.
                activity.pickDriverLauncher.launch(intent)
            }
            else -> {
                // This mode must only be attached to a Button, or the cast throws
                // ClassCastException.
                val button = view as Button
                // The renderer stays empty when the GPU can't be queried.
                val renderer = runCatching {
                    AppUtils.detectDeviceTier(
                        activity,
                        activity.prefs,
                    ).specs.gpu
                }.getOrDefault("")
                // For example, a renderer "Adreno (TM) 650" yields 6 and shows the dialog, while
                // an empty renderer yields 0 and shows the toast.
                val isAdrenoDevice = DriverDownloader.adrenoGeneration(renderer) in 6..8
                if (isAdrenoDevice) {
                    val items = arrayOf(
                        activity.getString(R.string.driver_source_recommended),
                        activity.getString(R.string.driver_source_alternative),
                    )
                    AlertDialog.Builder(activity).run {
                        setTitle(R.string.driver_download_title)
                        setItems(
                            items,
                            ChoiceClickListener(activity, button, renderer, 0),
                        )
                        setNegativeButton(R.string.cancel, null)
                        show()
                    }
                } else {
                    Toast.makeText(activity, R.string.driver_needs_adreno, Toast.LENGTH_LONG).show()
                }
            }
        }
    }
}
