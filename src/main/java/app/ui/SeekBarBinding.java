/*
 * Connects a seek bar to a text label and a change callback. Every progress change rewrites the
 * label through labelFormatter, while onChange runs only for changes the user makes.
 */
package app.ui;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class SeekBarBinding implements android.widget.SeekBar.OnSeekBarChangeListener {
    public final android.widget.TextView label;
    public final Function1 labelFormatter;
    public final Function1 onChange;

    public SeekBarBinding(android.widget.TextView label, Function1 labelFormatter, Function1 onChange) {
        this.label = label;
        this.labelFormatter = labelFormatter;
        this.onChange = onChange;
    }

    @Override
    public final void onProgressChanged(android.widget.SeekBar bar, int progress, boolean fromUser) {
        Intrinsics.checkNotNullParameter(bar, "view");
        label.setText((CharSequence) labelFormatter.invoke(progress));
        // Progress set from code updates the label without calling onChange, so filling in the
        // initial value triggers no change handling.
        if (fromUser) onChange.invoke(progress);
    }

    @Override public final void onStartTrackingTouch(android.widget.SeekBar bar) { Intrinsics.checkNotNullParameter(bar, "bar"); }
    @Override public final void onStopTrackingTouch(android.widget.SeekBar bar) { Intrinsics.checkNotNullParameter(bar, "bar"); }
}
