/*
 * Handles a Uri returned from an activity result according to mode; a null Uri does nothing in
 * either mode. Mode 0 passes the Uri and a saves directory to a JobRunnable on a new thread. Any
 * other mode wraps the Uri in a ContextTask that the activity runs once the game is closed.
 */
package app.ui;

import android.net.Uri;

import com.teltevo.recomp.SettingsActivity;

import java.io.File;

import androidx.activity.result.ActivityResultCallback;

import kotlin.jvm.internal.Intrinsics;

public final class UriResultHandler implements ActivityResultCallback {

    public final int mode;
    public final SettingsActivity activity;

    public UriResultHandler(SettingsActivity settingsActivity, int mode) {
        this.mode = mode;
        this.activity = settingsActivity;
    }

    @Override
    public final void onActivityResult(Object result) {
        SettingsActivity activity = this.activity;
        Uri uri = (Uri) result;
        switch (this.mode) {
            case 0:
                if (uri != null) {
                    SettingsStore store = activity.prefs;
                    if (store == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("prefs");
                        throw null;
                    }
                    // The saves directory sits beside the game directory, so /a/b/game gives
                    // /a/b/saves. An empty setting or a path with no parent falls back to the
                    // external files dir, or to the internal files dir when the external one is
                    // null.
                    String path = store.getGameDirectory();
                    if (path.length() == 0) {
                        path = null;
                    }
                    File file = path != null ? new File(path) : null;
                    File savesParent = activity.getExternalFilesDir(null);
                    if (savesParent == null) {
                        savesParent = activity.getFilesDir();
                    }
                    if (file != null) {
                        File parentFile = file.getParentFile();
                        if (parentFile != null) {
                            savesParent = parentFile;
                        }
                    }
                    File savesDir = new File(savesParent, "saves");
                    new Thread(new JobRunnable(activity, uri, savesDir, 2)).start();
                }
                return;
            default:
                if (uri != null) {
                    activity.runWhenGameClosed(new ContextTask(activity, uri, 2));
                }
                return;
        }
    }
}
