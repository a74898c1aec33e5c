package app.ui;

import android.view.View;

import com.teltevo.recomp.R;

import androidx.appcompat.app.AlertDialog;

import java.util.Iterator;
import java.util.List;

/**
 * Variant 0 resets the target to its default, 1 asks before hiding it, and any other value
 * forwards to the panel's listener.
 */
public final class EditorClickListener implements View.OnClickListener {
    public final int variant;
    public final OverlayPanel editor;

    public EditorClickListener(OverlayPanel overlayPanel, int i) {
        this.variant = i;
        this.editor = overlayPanel;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ControlElement controlElement;
        switch (this.variant) {
            case 0:
                OverlayPanel overlayPanel = this.editor;
                ControlElement controlElement2 = overlayPanel.target;
                if (controlElement2 != null) {
                    ControllerLayoutView controllerLayoutView = overlayPanel.overlay;
                    ControlLayout layout = controllerLayoutView.getLayout();
                    String id = controlElement2.id;
                    // Put the element back to how the default layout for this size has it.
                    ControlLayout defaultLayout = AppUtils.createControlLayout(layout.width, layout.height);
                    // If the default layout has no element with this id, the current element is
                    // kept. It is still de-overlapped and reselected.
                    ControlElement findElement = defaultLayout.findElement(id);
                    if (findElement != null) {
                        controlElement = findElement;
                    } else {
                        controlElement = null;
                    }
                    if (controlElement != null) {
                        // Only the first element with this id is replaced, at its own index, so
                        // the list order is kept.
                        List<ControlElement> list = layout.elements;
                        Iterator<ControlElement> it = list.iterator();
                        int i = 0;
                        while (true) {
                            if (it.hasNext()) {
                                if (it.next().id.equals(id)) {
                                    break;
                                }
                                i++;
                            } else {
                                i = -1;
                                break;
                            }
                        }
                        if (i >= 0) {
                            list.set(i, controlElement);
                        }
                    }
                    // The element is looked up again because the list may now hold the default's
                    // object instead of controlElement2.
                    ControlElement findElement2 = controllerLayoutView.getLayout().findElement(id);
                    if (findElement2 != null) {
                        controllerLayoutView.resolveOverlaps(findElement2);
                    }
                    // select can get null here if no element has this id.
                    controllerLayoutView.select(controllerLayoutView.getLayout().findElement(id));
                    controllerLayoutView.invalidate();
                    overlayPanel.dismiss();
                    return;
                }
                return;
            case 1:
                OverlayPanel overlayPanel2 = this.editor;
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(overlayPanel2.getActivity());
                alertBuilder.setTitle(R.string.controls_edit_hide_title);
                alertBuilder.setMessage(R.string.controls_edit_confirm_hide);
                alertBuilder.setNegativeButton(R.string.btn_cancel, null);
                // The element is hidden by DialogActionListener variant 1, and only once the user
                // confirms.
                alertBuilder.setPositiveButton(R.string.btn_hide, new DialogActionListener(1, overlayPanel2));
                alertBuilder.show();
                return;
            default:
                this.editor.getListener().invoke();
                return;
        }
    }
}
