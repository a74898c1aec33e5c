package app.ui;

import android.widget.TextView;

import com.teltevo.recomp.GameActivity;

/**
 * Posted to the UI thread to show a message. Mode 0 routes renderer messages; any other mode wraps
 * the message in a string resource and shows it as a status.
 */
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
        String string = this.message;
        switch (this.mode) {
            default: {
                int n = GameActivity.initState;
                String string2 = gameActivity.getString(2131558602, new Object[]{string});
                e0.c_2.d(string2, "getString(...)");
                gameActivity.showStatus(string2);
                return;
            }
            case 0: 
        }
        int n = GameActivity.initState;
        // Nothing is shown once the activity is finishing.
        if (gameActivity.isFinishing()) return;
        // If J matches any of the three marker strings, the dialog below is used. Otherwise only
        // the stats line can change.
        if (!m0.m_2.J(string, "GPU lacks") && !m0.m_2.J(string, "Failed to") && !m0.m_2.J(string, "No Vulkan")) {
            // Empty text is dropped. At HUD level 0 the stats line is left unchanged.
            if (string.length() > 0) {
                SettingsStore settingsStore = gameActivity.prefs;
                if (settingsStore == null) {
                    e0.c_2.g("prefs");
                    throw null;
                }
                if (settingsStore.getHudLevel() != 0) {
                    TextView textView = gameActivity.statsText;
                    if (textView != null) {
                        textView.setText(string);
                        return;
                    }
                    e0.c_2.g("statsText");
                    throw null;
                }
            }
            return;
        }
        // Renderer failure messages get a dialog instead of the stats line.
        f.g alertBuilder = new f.g(gameActivity);
        f.c_2 alertParams = (f.c_2) alertBuilder.b;
        alertParams.d = "Renderer Notice";
        alertParams.f = string + "\n\nYour device GPU does not provide Vulkan 1.3 or VK_KHR_dynamic_rendering. The game will run in headless mode without video output. Check the log for details.";
        DialogClickListener dialogClickListener = new DialogClickListener(gameActivity, 0);
        String string3 = "View Log";
        alertParams.g = string3;
        alertParams.h = dialogClickListener;
        String string4 = "Continue Headless";
        alertParams.i = string4;
        alertParams.j = null;
        alertBuilder.g();
    }
}
