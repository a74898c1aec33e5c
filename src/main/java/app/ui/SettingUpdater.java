package app.ui;

import com.teltevo.recomp.ControlsEditorActivity;

/**
 * Callback for one settings control. Kinds 0–4 store a boolean into the matching OverlaySettings
 * field; any other kind binds a ControlElement to the editor panel.
 */
public final class SettingUpdater implements d0.l_2 {
    public final int kind;
    public final Object target;

    public SettingUpdater(int n, Object target) {
        this.kind = n;
        this.target = target;
    }

    @Override
    public final Object c(Object object) {
        switch (this.kind) {
            case 0: {
                // For kinds 0–4 the argument must be a Boolean, or the cast fails.
                boolean bl = (Boolean) object;
                ((OverlaySettings) this.target).showFps = bl;
                return T.e_2.c;
            }
            case 1: {
                boolean bl = (Boolean) object;
                ((OverlaySettings) this.target).showStats = bl;
                return T.e_2.c;
            }
            case 2: {
                boolean bl = (Boolean) object;
                ((OverlaySettings) this.target).compact = bl;
                return T.e_2.c;
            }
            case 3: {
                boolean bl = (Boolean) object;
                ((OverlaySettings) this.target).autoHide = bl;
                return T.e_2.c;
            }
            case 4: {
                boolean bl = (Boolean) object;
                ((OverlaySettings) this.target).showHud = bl;
                return T.e_2.c;
            }
            default: {
                ControlElement controlElement = (ControlElement) object;
                OverlayPanel panel = ((ControlsEditorActivity) this.target).panel;
                // The panel must already exist when this runs; a null panel ends in an exception.
                if (panel == null) {
                    e0.c_2.g("panel");
                    throw null;
                }
                panel.bind(controlElement);
                return T.e_2.c;
            }
        }
    }
}
