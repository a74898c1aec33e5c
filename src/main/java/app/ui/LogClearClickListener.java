package app.ui;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.teltevo.recomp.R;
import com.teltevo.recomp.SettingsActivity;

import java.io.File;
import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Log file and shader cache management.
 *
 * <ul>
 *   <li>0: Asks for confirmation before deleting the logs.
 *   <li>1: Deletes the shader cache files.
 *   <li>Any other mode (the default of the two-argument constructor): Deletes the log
 *   and crash report files.
 * </ul>
 *
 * <p>{@code statusText} is the TextView that shows the result and current size.</p>
 */
public final class LogClearClickListener implements View.OnClickListener {
    public final int mode;
    public final TextView statusText;
    public final SettingsActivity activity;

    /**
     * This form always uses mode 2, the log-deletion branch.
     */
    public LogClearClickListener(TextView statusText, SettingsActivity activity) {
        this.mode = 2;
        this.statusText = statusText;
        this.activity = activity;
    }

    public LogClearClickListener(SettingsActivity activity, TextView statusText, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.statusText = statusText;
    }

    @Override
    public final void onClick(View v) {
        final TextView statusText = this.statusText;
        final SettingsActivity activity = this.activity;
      switch (mode) {
      // Nothing is deleted here. The ConfirmActionListener built with mode 6 is handed to the
      // dialog together with the status view.
      case 0: new AlertDialog.Builder(activity) {{
                setTitle(R.string.folder_reset_title);
                setMessage(R.string.folder_reset_message);
                setNegativeButton(R.string.cancel, null);
                setPositiveButton(R.string.reset,
                    new ConfirmActionListener(activity, statusText, 6));
                show();
              }};
              return;
      case 1: for (final File file : (List<File>) activity.shaderCacheFiles()) {
                // A throwing delete is skipped so the remaining files are still tried. The status
                // text is set whether or not each delete succeeded.
                try {
                  file.delete();
                } catch (Throwable ignored) {}
              }
              statusText.setText(activity.getString(R.string.shader_cache_cleared));
              activity.refreshShaderCacheSize(statusText);
              return;
      // Names are relative to the internal files directory. A missing file makes delete return
      // false, and that result is ignored.
      default: for (final String logFile : (List<String>) CollectionsKt.listOf(new String[]{"game.log", "launcher.log",
                    "last-crash-game.txt", "last-crash-launcher.txt"})) {
                try {
                  new File(activity.getFilesDir(), logFile).delete();
                } catch (Throwable ignored) {}
              }
              statusText.setText(activity.getString(R.string.logs_deleted));
              // Both branches end by refreshing the size shown in the same status view.
              activity.refreshShaderCacheSize(statusText);
      }
    }
}
