/*
 * Wraps one of two controls-editor actions as a no-argument callback. Mode 0 saves the overlay's
 * current layout to app storage, and any other mode finishes the activity; both return Unit.
 */
package app.ui;

import com.teltevo.recomp.ControlsEditorActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class EditorTask implements Function0 {
    public final int mode;
    public final ControlsEditorActivity activity;
    public EditorTask(ControlsEditorActivity activity,int mode){
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final Object invoke() {
        ControlsEditorActivity activity = this.activity;
        switch (this.mode) {
            case 0:
                // Persist the current layout.
                ControllerLayoutView overlay = activity.overlay;
                if(overlay!=null){
                    overlay.getLayout().save(activity);
                } else {
                    // This throws when overlay was never assigned, so nothing is saved.
                    Intrinsics.throwUninitializedPropertyAccessException("overlay");
                }
                break;
            default:
                activity.finish();
                break;
        }
        return Unit.INSTANCE;
    }
}
