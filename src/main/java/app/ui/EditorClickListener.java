/*
 * Handles three buttons of an OverlayPanel, chosen by variant. Variant 0 resets the panel's target
 * element to the copy with the same id in a freshly built default layout, then resolves overlaps,
 * reselects and redraws. Variant 1 shows a confirmation dialog whose positive button runs
 * DialogActionListener with variant 1 on the same panel. Any other variant invokes the panel's
 * listener.
 */
package app.ui;

import android.view.View;

import com.teltevo.recomp.R;

import androidx.appcompat.app.AlertDialog;

import java.util.Iterator;
import java.util.List;

public final class EditorClickListener implements View.OnClickListener {
    public final int variant;
    public final OverlayPanel editor;

    public EditorClickListener(OverlayPanel editor, int variant) {
        this.variant = variant;
        this.editor = editor;
    }

    @Override
    public final void onClick(View view) {
        ControlElement replacement;
        switch (this.variant) {
            case 0:
                OverlayPanel overlayEditor = this.editor;
                // With no target the reset does nothing and the panel stays open.
                ControlElement target = overlayEditor.target;
                if (target != null) {
                    ControllerLayoutView overlay = overlayEditor.overlay;
                    ControlLayout layout = overlay.getLayout();
                    String id = target.id;
                    // Put the element back to how the default layout for this size has it.
                    ControlLayout defaultLayout = AppUtils.createControlLayout(layout.width, layout.height);
                    // If the default layout has no element with this id, nothing is replaced, but
                    // the element is still reselected and redrawn below.
                    ControlElement defaultElement = defaultLayout.findElement(id);
                    if (defaultElement != null) {
                        replacement = defaultElement;
                    } else {
                        replacement = null;
                    }
                    if (replacement != null) {
                        List<ControlElement> list = layout.elements;
                        Iterator<ControlElement> it = list.iterator();
                        // Linear search for the index of the first element with this id; i ends at
                        // -1 when none matches, and the set is then skipped.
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
                            list.set(i, replacement);
                        }
                    }
                    // The element is looked up again because the list may now hold the default's
                    // object instead of target.
                    ControlElement current = overlay.getLayout().findElement(id);
                    // resolveOverlaps is called only when the id still resolves in the current
                    // layout.
                    if (current != null) {
                        overlay.resolveOverlaps(current);
                    }
                    // A fresh lookup hands the overlay the object now in the list; findElement can
                    // return null here.
                    overlay.select(overlay.getLayout().findElement(id));
                    overlay.invalidate();
                    // The panel closes only after a reset attempt with a target present.
                    overlayEditor.dismiss();
                    return;
                }
                return;
            case 1:
                OverlayPanel editor = this.editor;
                AlertDialog.Builder builder = new AlertDialog.Builder(editor.getActivity());
                builder.setTitle(R.string.controls_edit_hide_title);
                builder.setMessage(R.string.controls_edit_confirm_hide);
                builder.setNegativeButton(R.string.btn_cancel, null);
                builder.setPositiveButton(R.string.btn_hide, new DialogActionListener(1, editor));
                builder.show();
                return;
            default:
                this.editor.getListener().invoke();
                return;
        }
    }
}
