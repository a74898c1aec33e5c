/*
 * Applies a seek bar's progress to the OverlayPanel's target element while the user drags: variant
 * 0 sets its size in dp, and any other variant sets its alpha. Changes not made by the user are
 * ignored, and each applied change redraws the overlay. Releasing the bar closes the panel; for
 * size, overlaps are first resolved around the resized element.
 */
package app.ui;

import android.widget.SeekBar;

import kotlin.ranges.RangesKt;

public final class EditorSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final int variant;
    public final OverlayPanel editor;

    public EditorSeekListener(OverlayPanel editor, int variant) {
        this.variant = variant;
        this.editor = editor;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        float minSize;
        float maxSize;
        switch (this.variant) {
            case 0:
                if (fromUser) {
                    OverlayPanel overlayEditor = this.editor;
                    ControlElement edited = overlayEditor.target;
                    if (edited != null) {
                        // LOOK elements get a wider range, 120 to 900 dp, than other kinds, 36 to
                        // 200 dp.
                        if (edited.kind == ControlKind.LOOK) {
                            minSize = 120.0f;
                        } else {
                            minSize = 36.0f;
                        }
                        if (edited.kind == ControlKind.LOOK) {
                            maxSize = 900.0f;
                        } else {
                            maxSize = 200.0f;
                        }
                        // Map progress 0..100 linearly onto the size range of this kind.
                        edited.sizeDp = ((maxSize - minSize) * (progress / 100.0f)) + minSize;
                        // For example, progress 50 on a LOOK element gives (900 - 120) * 0.5 + 120
                        // = 510 dp; on another kind, (200 - 36) * 0.5 + 36 = 118 dp.
                        overlayEditor.overlay.invalidate();
                        return;
                    }
                    return;
                }
                return;
            default:
                if (fromUser) {
                    OverlayPanel overlayEditor = this.editor;
                    ControlElement edited = overlayEditor.target;
                    if (edited != null) {
                        // Progress 0 to 100 maps to 0.0 to 1.0 but is clamped to at least 0.05, so
                        // progress 0 to 5 all give 0.05.
                        edited.alpha = RangesKt.coerceIn(progress / 100.0f, 0.05f, 1.0f);
                        overlayEditor.overlay.invalidate();
                        return;
                    }
                    return;
                }
                return;
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        switch (this.variant) {
            case 0:
                OverlayPanel overlayEditor = this.editor;
                ControlElement edited = overlayEditor.target;
                if (edited != null) {
                    // Overlaps are resolved once, on release, rather than on every progress step.
                    overlayEditor.overlay.resolveOverlaps(edited);
                }
                // The panel is dismissed even when there is no target.
                overlayEditor.dismiss();
                return;
            default:
                this.editor.dismiss();
                return;
        }
    }
}
