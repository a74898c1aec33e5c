/*
 * Background task whose kind picks one of two folder checks, each of which ends by posting a
 * Runnable to MainActivity's UI thread. Kind 0 looks for default.xex in the picked folder or one
 * level below, and hands the match (or null) and the uri to StopCaptureTask. Any other kind hashes
 * that folder's default.xex, compares it to a fixed SHA-256 and passes the outcome to
 * ImportConfirmRunnable.
 */
package app.ui;

import android.net.Uri;

import com.teltevo.recomp.MainActivity;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class FindGameFolderTask implements Function0 {

    public final int kind;

    public final MainActivity activity;
    public final File folder;
    /**
     * Holds a Uri for kind 0 and a File for other kinds; each branch casts it to its own type.
     */
    public final Comparable param;

    public FindGameFolderTask(File folder, MainActivity activity, Comparable param, int kind) { this.kind = kind; this.folder = folder; this.activity = activity; this.param = param; }
    @Override
    public final Object invoke() {
        File found;
        switch (this.kind) {
            case 0: {
        File picked = this.folder;
        found = null;
        try {
            // The picked folder itself wins; only when it lacks default.xex are its direct
            // subfolders scanned, and the first match in listFiles order is taken.
            if (new File(picked, "default.xex").isFile()) {
                found = picked;
            } else {
                File[] entries = picked.listFiles();
                // listFiles returns null when the folder can't be listed, which leaves found null.
                if (entries != null) {
                    int index = 0;
                    for (int length = entries.length; index < length; ) {
                        File child = entries[index];
                        if (child.isDirectory() && new File(child, "default.xex").isFile()) {
                            found = child;
                            break;
                        }
                        index++;
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        Uri uri = (Uri) this.param;
        MainActivity activity = this.activity;
        activity.runOnUiThread(new StopCaptureTask(found, picked, uri, activity, 2));
                return Unit.INSTANCE;
            }
            default: {
        File folder = this.folder;
        boolean matches = false;
        try {
            // Any read error leaves matches false, the same as a hash mismatch; the hex comparison
            // ignores case.
            matches = AppUtils.sha256Hex(new File(folder, "default.xex"))
                    .equalsIgnoreCase("b914ec9a1abb3a9b42a64255b6aa8ff27312da126f7c18f8c880106b832779e6");
        } catch (Throwable ignored) {
        }
        File picked = (File) this.param;
        MainActivity activity = this.activity;
        activity.runOnUiThread(new ImportConfirmRunnable(matches, activity, folder, picked));
                return Unit.INSTANCE;
            }
        }
    }
}
