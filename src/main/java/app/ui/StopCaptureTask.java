package app.ui;

import android.net.Uri;
import android.widget.Toast;

import com.teltevo.recomp.MainActivity;
import com.teltevo.recomp.R;

import java.io.File;

import kotlin.concurrent.ThreadsKt;

/**
 * Receives the default.xex search of FindGameFolderTask on the UI thread. kind 2: a found folder
 * is hash-checked on a worker; otherwise the copy is offered for a picked tree, or a notice says
 * that no game is there.
 */
public final class StopCaptureTask implements Runnable {
    public final int kind;
    public final File found;
    public final File picked;
    public final Uri uri;
    public final MainActivity activity;

    public StopCaptureTask(File found, File picked, Uri uri, MainActivity activity, int kind) {
        this.kind = kind;
        this.found = found;
        this.picked = picked;
        this.uri = uri;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 2: {
                if (found != null) {
                    // FindGameFolderTask kind 1 then posts ImportConfirmRunnable.
                    ThreadsKt.thread(true, false, null, "check-game", -1, new FindGameFolderTask(found, activity, picked, 1));
                } else if (uri != null) {
                    activity.showCopyConfirm(uri);
                } else {
                    Toast.makeText(activity, R.string.install_not_valid, Toast.LENGTH_LONG).show();
                }
                break;
            }
        }
    }
}
