/*
 * Handles a capture dialog button or list item on the UI thread. The two constructors differ only
 * in argument order, which selects kind 0 or 1. Kind 0 starts a CaptureExportTask that deletes the
 * entry. Kind 1 turns the chosen item into export, share or a delete confirmation.
 */
package app.ui;

import android.content.DialogInterface;

import com.teltevo.recomp.CapturesActivity;

// Custom OnClickListener for ListItemClickListener
public final class CaptureDialogListener implements DialogInterface.OnClickListener {
    /**
     * Set by the constructor that ran: 0 for (entry, activity), 1 for (activity, entry).
     */
    public final int kind;
    public final BackupEntry entry;
    public final CapturesActivity activity;

    public CaptureDialogListener(BackupEntry entry, CapturesActivity activity) {
        kind = 0;
        this.entry = entry;
        this.activity = activity;
    }
    public CaptureDialogListener(CapturesActivity activity, BackupEntry entry) {
        kind = 1;
        this.activity = activity;
        this.entry = entry;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0:
                // The (entry, activity) order selects the task's delete mode. File removal runs
                // off the UI thread, and the task posts the refresh back itself.
                new Thread(new CaptureExportTask(entry, activity)).start();
                break;
            default:
                // Items 0 and 1 start modes 1 and 0 of CaptureExportTask on their own threads. Any
                // other item asks for confirmation first.
                switch (which) {
                    case 0: new Thread(new CaptureExportTask(activity, entry, 1)).start(); break;
                    case 1: new Thread(new CaptureExportTask(activity, entry, 0)).start(); break;
                    default: activity.confirmDelete(entry); break;
                }
                break;
        }
    }
}
