/*
 * Handles a dialog button with four behaviors selected by kind. Kind 0 starts deleting all
 * captures on a worker thread. Kind 1 resets an overlay's control layout to its defaults in place.
 * Kind 2 opens the all-files-access settings. Any other kind dismisses the dialog and runs the
 * action paired with the clicked item.
 */
package app.ui;

import android.content.DialogInterface;

import com.teltevo.recomp.CapturesActivity;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;
import kotlin.jvm.functions.Function1;

// Custom OnClickListener
public final class DialogActionListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public DialogActionListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void onClick(DialogInterface dlg, int which) {
        switch (kind) {
            case 0: { // delete all captures
                new Thread(new CapturesRunnable((CapturesActivity) target, 0)).start();
                break;
            }
            case 1: { // OverlayPanel
                OverlayPanel panel = (OverlayPanel) target;
                ControlLayout old = panel.overlay.getLayout();
                // A default layout of the current size is built only so its elements can be
                // copied; the old layout object is kept.
                ControlLayout def = AppUtils.createControlLayout(old.width, old.height);
                List dst = old.elements;
                // The existing list is cleared and refilled, so anything holding old.elements sees
                // the defaults and no elements are doubled.
                dst.clear();
                dst.addAll(def.elements);
                // Clears the selection, since the selected element may no longer be in the list,
                // before the redraw.
                panel.overlay.select(null);
                panel.overlay.invalidate();
                panel.dismiss();
                break;
            }
            case 2: { // FileBrowserActivity
                com.teltevo.recomp.FileBrowserActivity ctx = (com.teltevo.recomp.FileBrowserActivity) target;
                try {
                    // Tries this package's own settings page first. If starting it throws, the
                    // general all-files-access list is opened, and a second failure is ignored.
                    android.content.Intent perAppSettings = new android.content.Intent(
                            android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                            android.net.Uri.parse("package:" + ctx.getPackageName()));
                    ctx.startActivity(perAppSettings);
                } catch (Throwable t) {
                    try { ctx.startActivity(new android.content.Intent(
                            android.provider.Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION));
                    } catch (Throwable ignored) {}
                }
                break;
            }
            default: { // menu item
                dlg.dismiss();
                // target is a list of pairs whose second value is a one-argument action. which
                // indexes that list, so its order must match the dialog's items, and the action
                // receives the dialog.
                Function1 action = (Function1) ((Pair) ((ArrayList) target).get(which)).getSecond();
                action.invoke(dlg);
                break;
            }
        }
    }
}
