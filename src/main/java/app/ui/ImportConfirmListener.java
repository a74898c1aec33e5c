package app.ui;

import android.content.DialogInterface;
import android.net.Uri;
import android.text.format.Formatter;

import com.teltevo.recomp.InstallActivity;
import com.teltevo.recomp.R;

import java.io.File;

import kotlin.concurrent.ThreadsKt;

/**
 * OK of the import-copy dialog: copies the picked content Uri into the import folder. Unlike
 * FolderImportConfirmListener, the required size comes first.
 */
public final class ImportConfirmListener implements DialogInterface.OnClickListener {
    public final long requiredBytes;
    public final long availableBytes;
    public final InstallActivity activity;
    public final Uri source;
    public final File target;
    public final long sizeBytes;

    public ImportConfirmListener(long requiredBytes, long availableBytes, InstallActivity activity,
                                 Uri source, File target, long sizeBytes) {
        this.requiredBytes = requiredBytes;
        this.availableBytes = availableBytes;
        this.activity = activity;
        this.source = source;
        this.target = target;
        this.sizeBytes = sizeBytes;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // requiredBytes is 0 when the size is unknown, so then the copy always starts.
        if (this.availableBytes < this.requiredBytes) {
            String message = this.activity.getString(R.string.import_copy_error_space, Formatter.formatFileSize(activity, availableBytes));
            this.activity.showError(message);
            return;
        }
        InstallActivity installActivity = this.activity;
        // The copy loop runs only while active is set; StreamCopyTask then posts the progress and
        // InstallResultPoster mode 0, which clears it again.
        installActivity.active = true;
        installActivity.setBusy(true);
        // Without a known size the bar cannot show a fraction; InstallResultPoster mode 0 turns
        // this off again.
        installActivity.progress.setIndeterminate(this.sizeBytes <= 0);
        ThreadsKt.thread(true, false, null, "import-copy", -1, new StreamCopyTask(installActivity, this.source, this.target, this.sizeBytes));
    }
}
