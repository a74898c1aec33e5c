/*
 * Does one of two things, chosen by the constructor used. Kind 0 drives a Vibrator from a 16-bit
 * strength, and kind 1 calls MainActivity.retry with the next attempt number.
 */
package app.ui;

import android.os.VibrationEffect;
import android.os.Vibrator;

import com.teltevo.recomp.MainActivity;

import kotlin.ranges.RangesKt;

/**
 * kind comes from the constructor used: 0 for vibration, 1 for a retry.
 */
public final class VibrationRunnable implements Runnable {
    public final int kind;
    public final Object target;
    /**
     * Holds the strength for kind 0 and the attempt count for kind 1.
     */
    public final int value;

    public VibrationRunnable(int strength, Vibrator vibrator) {
        this.kind = 0;
        this.value = strength;
        this.target = vibrator;
    }

    @Override
    public final void run() {
        Object target = this.target;
        int value = this.value;
        switch (this.kind) {
            case 0:
                Vibrator vibrator = (Vibrator) target;
                try {
                    // A strength of zero or less stops any running vibration instead of starting a
                    // new one.
                    if (value <= 0) {
                        vibrator.cancel();
                        return;
                    }
                    // (value * 255) / 65535 maps the 16-bit strength to 0..255, e.g. 32768 gives 127,
                    // before bounds 1 and 255 are applied.
                    int amplitude = RangesKt.coerceIn((value * 255) / 65535, 1, 255);
                    // The pulse lasts 160 ms. A strength of 100 computes 0 and is raised to 1, so
                    // any positive strength produces some vibration.
                    vibrator.vibrate(VibrationEffect.createOneShot(160L, amplitude));
                    return;
                } catch (Throwable unused) {
                    return;
                }
            default:
                ((MainActivity) target).retry(value + 1);
                return;
        }
    }

    public VibrationRunnable(MainActivity mainActivity, int attempt) {
        this.kind = 1;
        this.target = mainActivity;
        this.value = attempt;
    }
}
