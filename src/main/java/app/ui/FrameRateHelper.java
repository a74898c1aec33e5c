/*
 * Static helpers that turn off the window's touch-triggered frame-rate boost and ask for a view to
 * be drawn at 60 frames per second.
 */
package app.ui;

import android.view.View;
import android.view.Window;

public abstract class FrameRateHelper {
    public static void disableTouchFrameBoost(Window window) {
        window.setFrameRateBoostOnTouchEnabled(false);
    }

    public static void requestSixtyFps(View view) {
        view.setRequestedFrameRate(60.0f);
    }
}
