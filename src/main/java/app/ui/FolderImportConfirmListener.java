/*
 * Handles the confirm button of the folder-import dialog. It compares free space with the space
 * needed, then either shows an error stating the free amount or marks the install activity busy
 * and starts a ChecksumCopyTask on a new thread.
 */
package app.ui;

import android.content.DialogInterface;
import android.text.format.Formatter;

import androidx.documentfile.provider.DocumentFile;

import com.teltevo.recomp.InstallActivity;
import com.teltevo.recomp.R;

import java.io.File;
import java.util.ArrayList;

import kotlin.concurrent.ThreadsKt;
import kotlin.jvm.internal.Intrinsics;

public final class FolderImportConfirmListener implements DialogInterface.OnClickListener {
    public final long availableBytes;
    public final long requiredBytes;
    public final InstallActivity activity;
    public final ArrayList files;
    public final DocumentFile selection;
    public final File destination;

    public FolderImportConfirmListener(long availableBytes, long requiredBytes,
                                  InstallActivity activity, ArrayList files, DocumentFile selection, File destination) {
        this.availableBytes =availableBytes;
        this.requiredBytes=requiredBytes;
        this.activity=activity;
        this.files=files;
        this.selection=selection;
        this.destination=destination;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The check runs before any state changes, so a refusal leaves the activity idle.
        if (this.availableBytes < this.requiredBytes) {
            String message = this.activity.getString(R.string.import_copy_error_space, Formatter.formatFileSize(activity,availableBytes));
            Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
            this.activity.showError(message);
            return;
        }
        InstallActivity installActivity = this.activity;
        installActivity.active = true;
        installActivity.setBusy(true);
        // Starts at once as a non-daemon thread named import-folder at default priority; the copy
        // receives the selected folder, file list, destination and needed byte count.
        ThreadsKt.thread(true, false, null, "import-folder", -1, new ChecksumCopyTask(this.activity, this.selection, this.files, this.destination, this.requiredBytes));
    }
}
