/*
 * A Kotlin one-argument callback that stores a value into a target chosen by kind. Kinds 0 to 4
 * cast the target to OverlaySettings and the argument to Boolean, then write lowMemory,
 * multisampling, crowd, heatScale or fsr. Any other kind casts the target to
 * ControlsEditorActivity and binds the given ControlElement to its controls panel. A target or
 * argument of the wrong type for its kind throws ClassCastException, and a null Boolean throws
 * when it is unboxed.
 */
package app.ui;

import com.teltevo.recomp.ControlsEditorActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class SettingUpdater implements Function1 {
    public final int kind;
    public final Object target;

    public SettingUpdater(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object object) {
        switch (this.kind) {
            case 0: {
                boolean checked = (Boolean) object;
                ((OverlaySettings) this.target).lowMemory = checked;
                return Unit.INSTANCE;
            }
            case 1: {
                boolean checked = (Boolean) object;
                ((OverlaySettings) this.target).multisampling = checked;
                return Unit.INSTANCE;
            }
            case 2: {
                boolean checked = (Boolean) object;
                ((OverlaySettings) this.target).crowd = checked;
                return Unit.INSTANCE;
            }
            case 3: {
                boolean checked = (Boolean) object;
                ((OverlaySettings) this.target).heatScale = checked;
                return Unit.INSTANCE;
            }
            case 4: {
                boolean checked = (Boolean) object;
                ((OverlaySettings) this.target).fsr = checked;
                return Unit.INSTANCE;
            }
            default: {
                ControlElement element = (ControlElement) object;
                // controlsPanel is late-init, so an unset panel throws before bind and the
                // exception names it panel.
                OverlayPanel panel = ((ControlsEditorActivity) this.target).controlsPanel;
                if (panel == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("panel");
                    throw null;
                }
                panel.bind(element);
                return Unit.INSTANCE;
            }
        }
    }
}
