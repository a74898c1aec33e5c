package app.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.teltevo.recomp.GameActivity;
import com.teltevo.recomp.InstallActivity;

/**
 * Buttons of the "install finished" dialog: kind 0 starts the game and closes the install screen,
 * any other kind only closes the screen.
 */
public final class InstallDialogListener implements DialogInterface.OnClickListener {
    public final InstallActivity activity;
    public final int kind;

    public InstallDialogListener(InstallActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        InstallActivity activity = this.activity;
        switch (this.kind) {
            case 0:
                // The same as the auto_start branch of onInstallFinished.
                activity.startActivity(new Intent(activity, GameActivity.class));
                activity.finish();
                return;
            default:
                activity.finish();
                return;
        }
    }
}
