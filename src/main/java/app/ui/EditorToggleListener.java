package app.ui;

import android.widget.CompoundButton;

/**
 * Variant 0 switches the target's visibility, 1 sets its toggle flag, and any other value switches
 * grid snapping on the overlay.
 */
public final class EditorToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final int variant;
    public final OverlayPanel editor;

    public EditorToggleListener(OverlayPanel overlayPanel, int i) {
        this.variant = i;
        this.editor = overlayPanel;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        ControlElement controlElement;
        switch (this.variant) {
            case 0:
                OverlayPanel overlayPanel = this.editor;
                ControlElement controlElement2 = overlayPanel.target;
                // With no target or no change in state nothing happens, and the panel stays open.
                if (controlElement2 != null && controlElement2.visible != isChecked) {
                    controlElement2.visible = isChecked;
                    ControllerLayoutView controllerLayoutView = overlayPanel.overlay;
                    // Overlaps are resolved only for an element being shown. A hidden element is
                    // left where it is.
                    if (isChecked) {
                        controllerLayoutView.resolveOverlaps(controlElement2);
                    }
                    controllerLayoutView.invalidate();
                    overlayPanel.dismiss();
                    return;
                }
                return;
            case 1:
                OverlayPanel overlayPanel2 = this.editor;
                controlElement = overlayPanel2.target;
                if (controlElement != null) {
                    controlElement.toggle = isChecked;
                    overlayPanel2.dismiss();
                    return;
                }
                return;
            default:
                // Changing grid snapping leaves the panel open.
                this.editor.overlay.setSnapToGrid(isChecked);
                return;
        }
    }
}
