package app.ui;

import android.content.DialogInterface;
import android.widget.TextView;

import com.teltevo.recomp.DriverActivity;
import com.teltevo.recomp.GameActivity;
import com.teltevo.recomp.InstallActivity;
import com.teltevo.recomp.SettingsActivity;

import java.io.File;
import java.util.List;

import kotlin.jvm.functions.Function0;

/**
 * Confirm-button listener. kind 0 selects the driver, 1 saves the recorded macro, 4 installs
 * anyway, 5 restores the chosen or a picked backup, 6 deletes the logs and 7 restores the saves
 * once the game is closed.
 */
public final class ConfirmActionListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object payload;

    public ConfirmActionListener(Object target, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: { // DriverActivity, DriverInfo
                ((DriverActivity) target).selectDriver((DriverInfo) payload);
                break;
            }
            case 1: { // macro name field, GameActivity
                GameActivity activity = (GameActivity) payload;
                String name = ((TextView) target).getText().toString();
                int count = MacroRecorder.saveRecording(activity, name);
                // -1 means nothing was recorded. The dismiss listener updates the buttons.
                activity.showToast(count < 0 ? "nothing recorded"
                        : "saved " + count + " events as " + MacroRecorder.macroFileName(name));
                break;
            }
            case 4: { // InstallActivity, destination folder
                ((InstallActivity) target).startInstall((File) payload);
                break;
            }
            case 5: { // SettingsActivity, backups
                // Item 0 picks a backup file (restored through UriResultHandler 1). Item p restores
                // backup p-1.
                if (which > 0) {
                    ((SettingsActivity) target).runWhenGameClosed(new FileStreamSupplier((List) payload, which));
                } else {
                    ((SettingsActivity) target).restoreLauncher.launch(new String[]{"application/zip"});
                }
                break;
            }
            case 6: { // SettingsActivity, storage summary: the clear-log confirm deletes the logs
                new LogClearClickListener((TextView) payload, (SettingsActivity) target).onClick(null);
                break;
            }
            default: { // 7: SettingsActivity, InputStream supplier
                SettingsActivity activity = (SettingsActivity) target;
                File savesDir = AppUtils.savesDir(activity, activity.prefs);
                new Thread(new JobRunnable((Function0) payload, activity, savesDir, 3)).start();
                break;
            }
        }
    }
}
