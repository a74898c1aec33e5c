/*
 * Runs one capture-folder action on a worker thread and reports back through runOnUiThread. Mode 0
 * hands the folder to a share helper and posts a toast on failure. Mode 1 zips the folder, copies
 * the zip into a Downloads subfolder, calls deleteCaptureZips and posts the resulting path or null
 * through UiTask. Mode 2 deletes the folder and its sibling zip, then posts a list refresh.
 */
package app.ui;

import android.content.ContentValues;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.teltevo.recomp.CapturesActivity;

import app.loader.UiTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;

import kotlin.io.ByteStreamsKt;
import kotlin.io.FilesKt;

// Custom Runnable for CapturesActivity
public final class CaptureExportTask implements Runnable {
    public final int mode; // 0 = share, 1 = export to Downloads, 2 = delete
    public final BackupEntry entry;
    public final CapturesActivity activity;

    public CaptureExportTask(CapturesActivity activity, BackupEntry entry, int mode) {
        this.mode = mode; this.activity = activity; this.entry = entry;
    }

    /**
     * Putting entry first is what selects delete mode; the other constructor takes the mode
     * explicitly.
     */
    public CaptureExportTask(BackupEntry entry, CapturesActivity activity) {
        mode = 2; this.entry = entry; this.activity = activity;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: { // share
                // shareCapture runs on this worker thread. A false result posts the
                // CapturesRunnable that shows captures_info_text as a long toast.
                if (!AppUtils.shareCapture(activity, entry.file)) {
                    activity.runOnUiThread(new CapturesRunnable(activity, 1)); // share failed
                }
                break;
            }
            case 1: { // export to Downloads
                // Stays null unless a copy finishes, so a failed or skipped export reaches the UI
                // task as null.
                String output = null;
                try {
                    File zip = AppUtils.zipFolder(entry.file);
                    if (zip != null) {
                        // Before API 29 the public Downloads directory is written as a plain file.
                        // From Q on, a row is inserted into MediaStore.Downloads and the zip is
                        // streamed into its Uri.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                            File downloads = new File(Environment.getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_DOWNLOADS), "PES17");
                            downloads.mkdirs();
                            // Overwrite is true, so exporting the same capture again replaces the
                            // earlier copy; 8192 is the buffer size.
                            FilesKt.copyTo(zip, new File(downloads, zip.getName()), true, 8192);
                            output = "Download/PES17/" + zip.getName();
                        } else {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Downloads.DISPLAY_NAME, zip.getName());
                            values.put(MediaStore.Downloads.MIME_TYPE, "application/zip");
                            // Uses the same subfolder as the pre-Q branch, so the reported path
                            // has the same form on every API level.
                            values.put(MediaStore.Downloads.RELATIVE_PATH,
                                    Environment.DIRECTORY_DOWNLOADS + "/PES17");
                            android.content.ContentResolver resolver = activity.getContentResolver();
                            android.net.Uri uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
                            if (uri != null) {
                                OutputStream stream = resolver.openOutputStream(uri);
                                if (stream != null) {
                                    // Both streams are closed even if the copy throws; the
                                    // exception then reaches the outer catch and output stays
                                    // null.
                                    try (OutputStream out = stream;
                                         FileInputStream input = new FileInputStream(zip)) {
                                        ByteStreamsKt.copyTo(input, out, 8192);
                                    }
                                    output = "Download/PES17/" + zip.getName();
                                }
                            }
                        }
                    }
                } catch (Throwable t) { /* ignore */ }
                // Runs whether the export succeeded or not, before the result is posted.
                AppUtils.deleteCaptureZips(activity);
                activity.runOnUiThread(new UiTask(activity, 3, output));
                break;
            }
            default: { // deleteEntry
                try {
                    FilesKt.deleteRecursively(entry.file);
                    // Also deletes the file named after the folder with ".zip" appended, for
                    // example abc.zip beside abc.
                    new File(entry.file.getParentFile(), entry.file.getName() + ".zip").delete();
                } catch (Throwable t) { /* ignore */ }
                // Posted even if deletion threw, so the list reloads in either case.
                activity.runOnUiThread(new CapturesRunnable(activity, 2)); // refreshCaptures
                break;
            }
        }
    }
}
