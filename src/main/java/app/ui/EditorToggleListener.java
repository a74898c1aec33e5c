/*
 * Reacts to switches in an OverlayPanel: variant 0 shows or hides the target element, variant 1
 * sets its toggle flag, and any other variant turns the overlay's snap-to-grid on or off. The
 * first two do nothing without a target and otherwise close the panel.
 */
package app.ui;

import android.widget.CompoundButton;

public final class EditorToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final int variant;
    public final OverlayPanel editor;

    public EditorToggleListener(OverlayPanel editor, int variant) {
        this.variant = variant;
        this.editor = editor;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        ControlElement toggleTarget;
        switch (this.variant) {
            case 0:
                OverlayPanel overlayEditor = this.editor;
                ControlElement element = overlayEditor.target;
                // A state equal to the current visibility is ignored, so setting the switch to its
                // existing value neither redraws nor closes the panel.
                if (element != null && element.visible != isChecked) {
                    element.visible = isChecked;
                    ControllerLayoutView overlay = overlayEditor.overlay;
                    // Overlaps are resolved only when the element becomes visible.
                    if (isChecked) {
                        overlay.resolveOverlaps(element);
                    }
                    overlay.invalidate();
                    overlayEditor.dismiss();
                    return;
                }
                return;
            case 1:
                OverlayPanel toggleEditor = this.editor;
                toggleTarget = toggleEditor.target;
                if (toggleTarget != null) {
                    toggleTarget.toggle = isChecked;
                    toggleEditor.dismiss();
                    return;
                }
                return;
            default:
                // Snap-to-grid changes without closing the panel.
                this.editor.overlay.setSnapToGrid(isChecked);
                return;
        }
    }
}
