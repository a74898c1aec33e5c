package app.ui;

import com.teltevo.recomp.ControlsEditorActivity;

/**
 * mode 0 saves the overlay's layout; any other mode finishes the activity.
 */
public final class EditorTask implements d0.a_2 {
    public final int mode;
    public final ControlsEditorActivity activity;
    public EditorTask(ControlsEditorActivity activity,int mode){
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final Object a() {
        ControlsEditorActivity activityr = this.activity;
        switch (this.mode) {
            case 0:
                // Persist the current layout.
                OverlayHost overlay = activityr.overlay;
                // With no overlay nothing is saved.
                if(overlay!=null){
                    overlay.getLayout().save(activityr);
                } else {
                    e0.c_2.g("overlay");
                }
                break;
            default:
                activityr.finish();
                break;
        }
        return T.e_2.c;
    }
}
