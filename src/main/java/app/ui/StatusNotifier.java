/*
 * A Runnable that reports a message on the GameActivity, choosing the action by mode. Mode 0
 * treats the message as renderer status: it does nothing once the activity is finishing, opens a
 * notice dialog for messages with one of three failure prefixes, and otherwise may write the
 * message to the stats line. Any other mode puts the message into the macro_status string and
 * shows it as a toast.
 */
package app.ui;

import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.teltevo.recomp.GameActivity;
import com.teltevo.recomp.R;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class StatusNotifier implements Runnable {
    public final int mode;
    public final GameActivity activity;
    public final String message;

    public StatusNotifier(GameActivity gameActivity, String string, int n) {
        this.mode = n;
        this.activity = gameActivity;
        this.message = string;
    }

    @Override
    public final void run() {
        GameActivity gameActivity = this.activity;
        String message = this.message;
        switch (this.mode) {
            default: {
                String statusText = gameActivity.getString(R.string.macro_status, message);
                Intrinsics.checkNotNullExpressionValue(statusText, "getString(...)");
                gameActivity.showToast(statusText);
                return;
            }
            case 0: 
        }
        // This check comes first, so neither the dialog nor the stats update runs while the
        // activity is closing.
        if (gameActivity.isFinishing()) return;
        // If message matches any of the three marker strings, the dialog below is used. Otherwise only
        // the stats line can change.
        if (!StringsKt.startsWith(message, "GPU lacks", false) && !StringsKt.startsWith(message, "Failed to", false) && !StringsKt.startsWith(message, "No Vulkan", false)) {
            // An empty message leaves the stats line as it was instead of blanking it.
            if (message.length() > 0) {
                SettingsStore settingsStore = gameActivity.prefs;
                if (settingsStore == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                // At HUD level 0 the text is left unchanged.
                if (settingsStore.getHudLevel() != 0) {
                    TextView textView = gameActivity.statsText;
                    if (textView != null) {
                        textView.setText(message);
                        return;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("statsText");
                    throw null;
                }
            }
            return;
        }
        // Renderer failure messages get a dialog instead of the stats line.
        AlertDialog.Builder noticeDialog = new AlertDialog.Builder(gameActivity);
        noticeDialog.setTitle("Renderer Notice");
        noticeDialog.setMessage(message + "\n\nYour device GPU does not provide Vulkan 1.3 or VK_KHR_dynamic_rendering. The game will run in headless mode without video output. Check the log for details.");
        // View Log uses GameDialogClickListener kind 0, whose click finishes the activity.
        GameDialogClickListener viewLogListener = new GameDialogClickListener(gameActivity, 0);
        String viewLogLabel = "View Log";
        noticeDialog.setPositiveButton(viewLogLabel, viewLogListener);
        String continueLabel = "Continue Headless";
        // Continue Headless has no listener, so it only closes the dialog.
        noticeDialog.setNegativeButton(continueLabel, null);
        noticeDialog.show();
    }
}
