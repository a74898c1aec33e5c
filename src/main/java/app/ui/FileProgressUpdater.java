package app.ui;

import android.widget.ProgressBar;
import android.widget.TextView;

import com.teltevo.recomp.InstallActivity;
import com.teltevo.recomp.R;

/**
 * Progress of the folder copy (ChecksumCopyTask): the bar per mille of the total and the text with
 * the name of the file being copied and the percentage.
 */
public final class FileProgressUpdater implements Runnable {
    public final InstallActivity activity;
    public final long totalBytes;
    public final long writtenBytes;
    public final String name;
    public final int percent;

    public FileProgressUpdater(InstallActivity activity, long totalBytes, long writtenBytes, String name, int percent) {
        this.activity = activity;
        this.totalBytes = totalBytes;
        this.writtenBytes = writtenBytes;
        this.name = name;
        this.percent = percent;
    }

    @Override
    public final void run() {
        InstallActivity activity = this.activity;
        long total = this.totalBytes;
        // With a total of 0 or less the bar is left as it is.
        if (total > 0L) {
            ProgressBar bar = activity.progress;
            if (bar == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("progress");
                throw null;
            }
            bar.setProgress((int) ((this.writtenBytes * 1000) / total));
        }
        TextView view = activity.progressText;
        if (view == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("progressText");
            throw null;
        }
        view.setText(activity.getString(R.string.install_progress, this.name, this.percent));
    }
}
