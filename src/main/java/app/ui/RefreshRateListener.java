/*
 * Reacts to display changes for the game activity. When the refresh rate moves by at least half a
 * hertz, it records and logs the new rate, passes it to native code and may ask the activity to
 * reapply its frame rate.
 */
package app.ui;

import android.hardware.display.DisplayManager;
import android.os.SystemClock;

import com.teltevo.recomp.GameActivity;
import com.teltevo.recomp.NativeBridge;

public final class RefreshRateListener implements DisplayManager.DisplayListener {
    public final com.teltevo.recomp.GameActivity activity;

    public RefreshRateListener(com.teltevo.recomp.GameActivity activity) {
        this.activity = activity;
    }
    @Override public final void onDisplayChanged(int displayId) {
        float now = GameActivity.refreshRateOf(activity);
        // Changes under 0.5 Hz, such as 59.94 against 60, are ignored, as are display events that
        // leave the rate unchanged.
        if (Math.abs(now - activity.refreshRate) < 0.5f) return;
        activity.refreshRate = now;
        CrashLog.appendBootTrail(activity, "game: the display now runs at " + String.format(java.util.Locale.US, "%.2f", now) + " Hz");
        NativeBridge.INSTANCE.nativeSetRefreshRate(now);
        long nowMs = SystemClock.elapsedRealtime();
        // Away from 60 Hz, ask for it again when the prefs allow it: at most
        // five requests, at least two seconds apart.
        boolean wantSixty = (now > 61.5f || now < 58.5f)
                && activity.refreshRequests < 5
                && (nowMs - activity.lastRequestTime) > 2000
                && (activity.prefs.isPrefer60Hz() || activity.prefs.isFrameGenerationExperimental());
        // For example, at 120 Hz with two earlier requests and 3 s since the last one, request 3
        // is logged and applyFrameRate runs.
        if (wantSixty) {
            int attempt = activity.refreshRequests + 1;
            activity.refreshRequests = attempt;
            activity.lastRequestTime = nowMs;
            CrashLog.appendBootTrail(activity, "game: asking for 60 Hz again (" + attempt + ")");
            activity.applyFrameRate();
        }
    }
    @Override public final void onDisplayAdded(int displayId) {}
    @Override public final void onDisplayRemoved(int displayId) {}
}
