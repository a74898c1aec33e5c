/*
 * Handles a tap on a list row for one of three screens, chosen by kind. Kind 0 opens an action
 * dialog for a capture, whose items go to CaptureDialogListener kind 1. Kind 1 clears or selects a
 * driver. Other kinds open a folder or return the tapped file's path as the activity result.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

import com.teltevo.recomp.R;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.List;

// Custom OnItemClickListener
public final class ListItemClickListener implements AdapterView.OnItemClickListener {
    public final int kind;
    public final AppCompatActivity owner;

    public ListItemClickListener(AppCompatActivity owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        switch (kind) {
            case 0: { // CapturesActivity
                com.teltevo.recomp.CapturesActivity activity = (com.teltevo.recomp.CapturesActivity) owner;
                // position indexes captures directly, so the list must show captures in the same
                // order with no header row.
                BackupEntry entry = activity.captures.get(position);
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                String name = entry.file.getName();
                Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
                builder.setTitle(name);
                // The item order matters: CaptureDialogListener maps item 0 to export, 1 to share
                // and 2 to a delete confirmation.
                String[] actions = new String[3];
                actions[0] = activity.getString(R.string.capture_export);
                actions[1] = activity.getString(R.string.capture_share);
                actions[2] = activity.getString(R.string.delete);
                // The (activity, entry) argument order selects kind 1, the item handler.
                builder.setItems(actions, new CaptureDialogListener(activity, entry));
                // With a null listener, Cancel just closes the dialog.
                builder.setNegativeButton(R.string.cancel, null);
                builder.show();
                break;
            }
            case 1: { // DriverActivity
                com.teltevo.recomp.DriverActivity activity = (com.teltevo.recomp.DriverActivity) owner;
                // Row 0 clears the driver, and the other rows are shifted by one; for example,
                // position 3 picks drivers[2].
                if (position == 0) {
                    activity.clearDriver();
                } else {
                    activity.selectDriver(activity.drivers.get(position - 1));
                }
                break;
            }
            default: { // FileBrowserActivity
                com.teltevo.recomp.FileBrowserActivity activity = (com.teltevo.recomp.FileBrowserActivity) owner;
                List<File> entries = activity.entries;
                // Positions outside entries become null, and the tap is then ignored.
                File file = position >= 0 && position < entries.size() ? entries.get(position) : null;
                if (file != null) {
                    if (file.isDirectory()) {
                        activity.currentDir = file;
                        // The opened folder is saved as lastBrowsed through apply(), which writes
                        // asynchronously, and then the listing reloads.
                        activity.prefs.prefs.edit().putString("lastBrowsed", file.getAbsolutePath()).apply();
                        activity.reloadListing();
                    } else {
                        android.content.Intent result = new android.content.Intent();
                        // The file's absolute path is returned in the "path" extra with RESULT_OK,
                        // and the browser closes.
                        result.putExtra("path", file.getAbsolutePath());
                        activity.setResult(android.app.Activity.RESULT_OK, result);
                        activity.finish();
                    }
                }
                break;
            }
        }
    }
}
