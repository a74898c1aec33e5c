/*
 * Handles clicks for a file-browser screen, with the branch chosen by the kind value given at
 * construction. Kind 0 forwards to the back-press dispatcher. Kind 1 returns the activity's
 * current directory as the result and finishes. Any other kind asks for storage access: on API 30
 * and above through a dialog whose positive button runs DialogActionListener kind 2, and below
 * that by requesting READ_EXTERNAL_STORAGE directly.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.teltevo.recomp.FileBrowserActivity;
import com.teltevo.recomp.R;

import java.io.File;

/**
 * One listener serves several buttons; kind picks the branch in onClick, so each
 * constructor call must pass the id of the action it wants.
 */
public final class FileBrowserClickListener implements View.OnClickListener {
    /**
     * 0 means back, 1 means confirm the current directory, and any other value means request
     * storage access.
     */
    public final int kind;
    public final FileBrowserActivity activity;

    public FileBrowserClickListener(FileBrowserActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        FileBrowserActivity activity = this.activity;
        switch (this.kind) {
            case 0:
                activity.getOnBackPressedDispatcher().onBackPressed();
                return;
            case 1:
                File file = activity.currentDir;
                Intent intent = new Intent();
                // The absolute path goes into the extra "path" and is returned with RESULT_OK.
                // currentDir must not be null when this button is clicked.
                intent.putExtra("path", file.getAbsolutePath());
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
                return;
            default:
                if (Build.VERSION.SDK_INT >= 30) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage(activity.getString(R.string.storage_allow_for_package, activity.getPackageName()));
                    // Cancel has no listener, so it only closes the dialog without requesting
                    // anything.
                    builder.setNegativeButton(R.string.cancel, null);
                    builder.setPositiveButton(R.string.allow_all_files_access, new DialogActionListener(2, activity));
                    builder.show();
                    return;
                }
                // Request code 1 is the value passed back in the activity's
                // onRequestPermissionsResult for this request.
                activity.requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 1);
                return;
        }
    }
}
