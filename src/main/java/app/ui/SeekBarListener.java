/*
 * Applies a seek bar's position to one field of a shared OverlaySettings, refreshes a text label
 * with the new value, and then calls AppUtils.markCustom with the updating flag and preset
 * buttons. Only changes made by the user are applied. Progress set from code is ignored, so moving
 * the bar programmatically neither changes the settings nor marks them custom.
 */
package app.ui;

import android.app.Activity;
import android.widget.SeekBar;
import android.widget.TextView;

import com.teltevo.recomp.R;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.BooleanRef;

/**
 * Seek bar listener. Kind 0 edits the scene scale; any other kind edits the fps limit.
 */
public final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final int kind;
    public final OverlaySettings settings;
    public final TextView label;
    public final Activity activity;
    public final BooleanRef updating;
    public final ArrayList presetButtons;

    public SeekBarListener(OverlaySettings settings, TextView label, Activity activity, BooleanRef updating, ArrayList presetButtons, int kind) {
        this.kind = kind;
        this.settings = settings;
        this.label = label;
        this.activity = activity;
        this.updating = updating;
        this.presetButtons = presetButtons;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean byUser) {
        switch (this.kind) {
            case 0:
                // Kotlin's non-null check on the parameter named bar runs before anything else.
                Intrinsics.checkNotNullParameter(seekBar, "bar");
                if (byUser) {
                    // Each step is 5 %, starting at 50 %.
                    int value = progress * 5 + 50;
                    OverlaySettings settings = this.settings;
                    settings.sceneScale = value;
                    // The label shows the same number just stored in sceneScale.
                    this.label.setText(this.activity.getString(R.string.overlay_scale_fmt, value));
                    // The label is updated before the preset buttons are cleared.
                    AppUtils.markCustom(this.updating, settings, this.presetButtons);
                }
                return;
            default:
                Intrinsics.checkNotNullParameter(seekBar, "bar");
                if (byUser) {
                    // Each step is 5 %, starting at 30 %.
                    int value = progress * 5 + 30;
                    OverlaySettings settings = this.settings;
                    settings.fpsLimit = value;
                    this.label.setText(this.activity.getString(R.string.overlay_opacity_fmt, value));
                    // As in kind 0, the settings are written and the label set before markCustom
                    // runs.
                    AppUtils.markCustom(this.updating, settings, this.presetButtons);
                }
                return;
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        // Touch start and stop only check the parameter; all the work happens in
        // onProgressChanged.
        Intrinsics.checkNotNullParameter(seekBar, "bar");
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        Intrinsics.checkNotNullParameter(seekBar, "bar");
    }
}
