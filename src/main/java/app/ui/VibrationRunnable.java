package app.ui;

import android.os.VibrationEffect;
import android.os.Vibrator;

import com.teltevo.recomp.GameActivity;
import com.teltevo.recomp.MainActivity;

import kotlin.ranges.RangesKt;

/**
 * $r8$classId comes from the constructor used: 0 for vibration, 1 for a retry.
 */
public final class VibrationRunnable implements Runnable {
    public final /* synthetic */ int $r8$classId;
    public final /* synthetic */ Object f$0;
    public final /* synthetic */ int f$1;

    public /* synthetic */ VibrationRunnable(int i, Vibrator vibrator) {
        this.$r8$classId = 0;
        this.f$1 = i;
        this.f$0 = vibrator;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Object obj = this.f$0;
        int i = this.f$1;
        switch (this.$r8$classId) {
            case 0:
                Vibrator vibrator = (Vibrator) obj;
                try {
                    // Zero or negative strength stops any running vibration.
                    if (i <= 0) {
                        vibrator.cancel();
                        return;
                    }
                    // (i * 255) / 65535 maps the 16-bit strength to 0..255, e.g. 32768 gives 127,
                    // before bounds 1 and 255 are applied.
                    int h = RangesKt.coerceIn((i * 255) / 65535, 1, 255);
                    vibrator.vibrate(VibrationEffect.createOneShot(160L, h));
                    return;
                } catch (Throwable unused) {
                    return;
                }
            default:
                ((MainActivity) obj).retry(i + 1);
                return;
        }
    }

    public /* synthetic */ VibrationRunnable(MainActivity mainActivity, int i) {
        this.$r8$classId = 1;
        this.f$0 = mainActivity;
        this.f$1 = i;
    }
}
