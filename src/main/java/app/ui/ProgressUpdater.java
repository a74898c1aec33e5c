/*
 * Posted to the main thread during the single-stream copy to show how far it has got. The bar is
 * set in tenths of a percent of totalBytes, and the text shows the copied size formatted for the
 * device locale.
 */
package app.ui;

import android.text.format.Formatter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teltevo.recomp.InstallActivity;
import com.teltevo.recomp.R;

import kotlin.jvm.internal.Intrinsics;

public final class ProgressUpdater implements Runnable {
    public final long totalBytes;
    public final InstallActivity activity;
    public final long copiedBytes;

    public ProgressUpdater(long totalBytes, InstallActivity activity, long copiedBytes) {
        this.totalBytes = totalBytes;
        this.activity = activity;
        this.copiedBytes = copiedBytes;
    }

    @Override
    public final void run() {
        long total = this.totalBytes;
        InstallActivity activity = this.activity;
        long copied = this.copiedBytes;
        // With an unknown or zero total, the bar is left alone and only the text changes, avoiding
        // division by zero.
        if (total > 0L) {
            ProgressBar bar = activity.progress;
            if (bar == null) {
                Intrinsics.throwUninitializedPropertyAccessException("progress");
                throw null;
            }
            // Example: 300 MiB copied of 1200 MiB sets 250.
            bar.setProgress((int) ((copied * 1000) / total));
        }
        TextView view = activity.progressText;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("progressText");
            throw null;
        }
        view.setText(activity.getString(R.string.install_phase_copied, Formatter.formatFileSize(activity, copied)));
    }
}
