package app.ui;

import android.widget.SeekBar;

import kotlin.ranges.RangesKt;

/**
 * Variant 0 edits the target's size and any other value edits its opacity.
 */
public final class EditorSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final int variant;
    public final OverlayPanel editor;

    public EditorSeekListener(OverlayPanel overlayPanel, int i) {
        this.variant = i;
        this.editor = overlayPanel;
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
        float f;
        float f2;
        switch (this.variant) {
            case 0:
                // Only user drags change the element. Progress set from code is ignored.
                if (fromUser) {
                    OverlayPanel overlayPanel = this.editor;
                    ControlElement controlElement = overlayPanel.target;
                    if (controlElement != null) {
                        // LOOK controls span 120 to 900 dp and all others 36 to 200 dp. Progress
                        // 50 gives 510 dp for LOOK and 118 dp otherwise.
                        if (controlElement.kind == ControlKind.LOOK) {
                            f = 120.0f;
                        } else {
                            f = 36.0f;
                        }
                        if (controlElement.kind == ControlKind.LOOK) {
                            f2 = 900.0f;
                        } else {
                            f2 = 200.0f;
                        }
                        // Map progress 0..100 linearly onto the size range of this kind.
                        controlElement.sizeDp = ((f2 - f) * (i / 100.0f)) + f;
                        overlayPanel.overlay.invalidate();
                        return;
                    }
                    return;
                }
                return;
            default:
                if (fromUser) {
                    OverlayPanel overlayPanel2 = this.editor;
                    ControlElement controlElement2 = overlayPanel2.target;
                    if (controlElement2 != null) {
                        // Opacity is progress / 100 with a floor of 0.05, so progress 0 to 5 all
                        // give 0.05 and the element never becomes fully transparent.
                        controlElement2.alpha = RangesKt.coerceIn(i / 100.0f, 0.05f, 1.0f);
                        overlayPanel2.overlay.invalidate();
                        return;
                    }
                    return;
                }
                return;
        }
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStopTrackingTouch(SeekBar seekBar) {
        // Overlaps are resolved once when the drag ends, not on every step. Both variants close
        // the panel, even with no target.
        switch (this.variant) {
            case 0:
                OverlayPanel overlayPanel = this.editor;
                ControlElement controlElement = overlayPanel.target;
                if (controlElement != null) {
                    overlayPanel.overlay.resolveOverlaps(controlElement);
                }
                overlayPanel.dismiss();
                return;
            default:
                this.editor.dismiss();
                return;
        }
    }
}
