/*
 * Decides how a found folder is adopted. When verified is true, found and picked go straight to
 * MainActivity.onFolderChosen. Otherwise a confirmation dialog shows found's absolute path, and
 * its positive button runs ChoiceClickListener kind 3 with the same two files.
 */
package app.ui;

import com.teltevo.recomp.MainActivity;
import com.teltevo.recomp.R;

import java.io.File;

import androidx.appcompat.app.AlertDialog;

public final class ImportConfirmRunnable implements Runnable {
    public final MainActivity mainActivity;
    public final File found;
    public final File picked;
    /**
     * Chooses between using the folder at once and asking the user first.
     */
    public final boolean verified;

    public ImportConfirmRunnable(boolean verified, MainActivity mainActivity, File found, File picked) {
        this.verified = verified;
        this.mainActivity = mainActivity;
        this.found = found;
        this.picked = picked;
    }

    @Override
    public final void run() {
        File picked = this.picked;
        boolean verified = this.verified;
        MainActivity mainActivity = this.mainActivity;
        File found = this.found;
        // When verified is set the folder is used at once without asking.
        if (verified) {
            mainActivity.onFolderChosen(found, picked);
            return;
        }
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mainActivity);
        alertBuilder.setTitle(R.string.folder_found_title);
        StringBuilder sb = new StringBuilder();
        // The message is the folder_found_message text, then a blank line, then the full path of
        // the found folder.
        sb.append(mainActivity.getString(R.string.folder_found_message));
        sb.append("\n\n");
        String absolutePath = found.getAbsolutePath();
        sb.append(absolutePath);
        alertBuilder.setMessage(sb.toString());
        // Cancel only closes the dialog; on this path onFolderChosen is never called.
        alertBuilder.setNegativeButton(R.string.cancel, null);
        alertBuilder.setPositiveButton(R.string.folder_found_use, new ChoiceClickListener(mainActivity, found, picked, 3));
        alertBuilder.show();
    }
}
