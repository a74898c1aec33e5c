package app.ui;

import android.view.SurfaceHolder;

import com.teltevo.recomp.GameActivity;
import com.teltevo.recomp.NativeBridge;

import kotlin.jvm.internal.Intrinsics;
import kotlin.math.MathKt;

/**
 * Keeps the surface buffer at the scaled view size and hands the surface to the native side only
 * once it has that size.
 */
public final class GameSurfaceCallback implements SurfaceHolder.Callback {
    public final com.teltevo.recomp.GameActivity activity;

    public GameSurfaceCallback(com.teltevo.recomp.GameActivity activity) {
        this.activity = activity;
    }

    @Override public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        // Render at the view size times the resolution scale, at least 320x240.
        float scale = activity.prefs.getResolutionScale();
        // With a 1280x720 view and a scale of 0.2, the result is 256x144, which is raised to
        // 320x240.
        int desiredW = Math.max(320, MathKt.roundToInt(activity.surfaceView.getWidth()  * scale));
        int desiredH = Math.max(240, MathKt.roundToInt(activity.surfaceView.getHeight() * scale));
        // setFixedSize leads to another surfaceChanged with the new size, so the native side never
        // sees the unscaled size.
        if (width != desiredW || height != desiredH) {
            holder.setFixedSize(desiredW, desiredH);
            // The resulting surfaceChanged callback completes the pipeline.
            return;
        }
        activity.surface = holder.getSurface();
        // Start the retry budget fresh so a new surface gets the full five attempts again.
        activity.refreshRequests = 0;
        activity.applyFrameRate();
        NativeBridge.INSTANCE.nativeSurfaceChanged(holder.getSurface(), width, height, GameActivity.refreshRateOf(activity));
    }
    @Override public final void surfaceCreated(SurfaceHolder holder) { Intrinsics.checkNotNullParameter(holder, "holder"); }
    @Override public final void surfaceDestroyed(SurfaceHolder holder) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        // The surface reference is cleared before the native side is told it is gone.
        activity.surface = null;
        NativeBridge.INSTANCE.nativeSurfaceDestroyed();
    }
}
