package app.ui;

import android.content.DialogInterface;

import com.teltevo.recomp.GameActivity;

/**
 * An OnDismissListener implementation that executes a custom action when a dialog is dismissed.
 *
 * <p>The action is defined by the {@code mode} integer:
 *
 * <ul>
 *   <li>0 and 2-6: Calls {@code onDialogDismissed()} on the target {@code GameActivity} instance.
 *   <li>1: Calls {@code onMacroNameDialogDismissed()} and then {@code onDialogDismissed()} on the target.
 *   <li>Any other mode: Calls {@code invoke()} on the target {@code ActionFactory} instance.
 * </ul>
 */
public final class DismissActionListener implements DialogInterface.OnDismissListener {
    public final int mode;
    public final Object target;
    public DismissActionListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // The target must be a GameActivity for modes 0 through 6 and an ActionFactory otherwise;
        // a mismatch fails the cast.
        switch (mode) {
        case 0: case 5: case 3: case 4: case 6: case 2:
            ((GameActivity) target).onDialogDismissed();
            break;
        case 1:
            final GameActivity activity = (GameActivity) target;
            // The reset runs before onDialogDismissed, so that call already sees the reset state.
            activity.onMacroNameDialogDismissed();
            activity.onDialogDismissed();
            break;
        default: ((ActionFactory) target).invoke(); break;
        }
    }
}
