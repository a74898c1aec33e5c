package app.ui;

import android.app.Activity;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.BooleanRef;

/**
 * Seek bar listener. Kind 0 edits the overlay scale; any other kind edits opacity.
 */
public final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final int kind;
    public final OverlaySettings settings;
    public final TextView label;
    public final Activity activity;
    public final BooleanRef lock;
    public final ArrayList rows;

    public SeekBarListener(OverlaySettings overlaySettings, TextView textView, Activity activity, BooleanRef lock, ArrayList arrayList, int n) {
        this.kind = n;
        this.settings = overlaySettings;
        this.label = textView;
        this.activity = activity;
        this.lock = lock;
        this.rows = arrayList;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int n, boolean bl) {
        switch (this.kind) {
            case 0:
                Intrinsics.checkNotNullParameter(seekBar, "bar");
                // Only changes made by the user update settings. Programmatic progress changes are
                // ignored.
                if (bl) {
                    Object[] objectArray = new Object[1];
                    // Each step is 5 %, starting at 50 %.
                    int value = n * 5 + 50;
                    OverlaySettings settings = this.settings;
                    settings.scale = value;
                    objectArray[0] = value;
                    String string = this.activity.getString(2131558652, objectArray);
                    this.label.setText(string);
                    // The label is updated before the rows are refreshed from the new settings.
                    AppUtils.applySettings(this.lock, settings, this.rows);
                }
                return;
            default:
                Intrinsics.checkNotNullParameter(seekBar, "bar");
                if (bl) {
                    Object[] objectArray = new Object[1];
                    // Each step is 5 %, starting at 30 %.
                    int value = n * 5 + 30;
                    OverlaySettings settings = this.settings;
                    settings.opacityPercent = value;
                    objectArray[0] = value;
                    String string = this.activity.getString(2131558643, objectArray);
                    this.label.setText(string);
                    AppUtils.applySettings(this.lock, settings, this.rows);
                }
                return;
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        // The tracking callbacks only check the argument and do nothing else.
        Intrinsics.checkNotNullParameter(seekBar, "bar");
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        Intrinsics.checkNotNullParameter(seekBar, "bar");
    }
}
