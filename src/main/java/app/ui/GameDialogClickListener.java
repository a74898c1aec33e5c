/*
 * Handles dialog button clicks for GameActivity, choosing the action by kind. Kind 0 finishes the
 * activity. Kind 1 also posts a ProcessKiller 80 ms later. Kind 2 saves the recording as discarded
 * and deletes discarded.macro. Kind 3 stops the capture session, and kind 4 shows the menu. Any
 * other kind treats which as a chosen HUD level: it writes the level to preferences, reads it back
 * to set the HUD container's visibility, then dismisses the dialog.
 */
package app.ui;

import android.content.DialogInterface;
import android.view.View;

import com.teltevo.recomp.GameActivity;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

public final class GameDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final GameActivity activity;

    public GameDialogClickListener(GameActivity activity, int n) {
        this.kind = n;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        GameActivity activity = this.activity;
        switch (this.kind) {
            default: {
                SettingsStore settingsStore = activity.prefs;
                if (settingsStore == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                // which is the index of the tapped item. It is clamped to 0..3, so an index of 5
                // is stored as 3 and a negative one as 0. apply updates the in-memory preferences
                // at once and writes to disk later.
                settingsStore.prefs.edit().putInt("hudLevel", RangesKt.coerceIn(which, 0, 3)).apply();
                View container = activity.hudContainer;
                if (container == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("hudContainer");
                    throw null;
                }
                SettingsStore settingsAfterWrite = activity.prefs;
                if (settingsAfterWrite != null) {
                    // The level is read back through getHudLevel rather than reused from which, so
                    // the visibility follows whatever the store returns.
                    int level = settingsAfterWrite.getHudLevel();
                    // 8 is View.GONE and 0 is View.VISIBLE, so level 0 hides the HUD and levels 1
                    // to 3 show it.
                    int visibility = 8;
                    if (level != 0) {
                        visibility = 0;
                    }
                    container.setVisibility(visibility);
                    dialog.dismiss();
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
            }
            case 4: {
                activity.showMenu();
                return;
            }
            case 3: {
                CaptureSession captureSession = activity.captureSession();
                try {
                    // A failure while deleting the probe file is swallowed, so the capture still
                    // stops.
                    new File(captureSession.captureDir, "black_probe").delete();
                } catch (Throwable throwable) {
                }
                captureSession.recording = false;
                // Clearing the flag and then removing the sampling task from the session's handler
                // stops any sample already scheduled from running.
                captureSession.handler.removeCallbacks(captureSession.getSamplingTask());
                MacroRecorder.saveRecording(captureSession.activity, "last");
                activity.onCaptureStopped();
                return;
            }
            case 2: {
                MacroRecorder.saveRecording(activity, "discarded");
                new File(MacroRecorder.macroDir(activity), "discarded.macro").delete();
                return;
            }
            case 1: {
                activity.finish();
                // ProcessKiller(0) runs on the main handler 80 ms after finish is requested.
                activity.mainHandler.postDelayed(new ProcessKiller(0), 80L);
                return;
            }
            // Kind 0 has no body and falls through to the finish call after the switch.
            case 0: 
        }
        activity.finish();
    }
}
