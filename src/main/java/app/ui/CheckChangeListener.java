/*
 * Forwards a check change to a Kotlin updater function, then passes the shared flag, settings and
 * preset buttons to AppUtils.markCustom. While the shared updating flag is set, a change is
 * ignored entirely, so checks toggled during that time leave both the settings and the preset
 * buttons untouched.
 */
package app.ui;

import android.widget.CompoundButton;

import java.util.ArrayList;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref.BooleanRef;

public final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * A BooleanRef holds the flag by reference, so a change to element made elsewhere takes effect
     * on the very next event.
     */
    public final BooleanRef updating;
    public final Function1 updater;
    public final OverlaySettings settings;
    public final ArrayList presetButtons;

    public CheckChangeListener(BooleanRef updating, Function1 updater, OverlaySettings settings, ArrayList presetButtons) {
        this.updating = updating;
        this.updater = updater;
        this.settings = settings;
        this.presetButtons = presetButtons;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        BooleanRef updating = this.updating;
        // Changes are ignored while updating.element is set. Otherwise the updater gets the new value first,
        // then markCustom clears the presetButtons.
        if (updating.element) return;
        this.updater.invoke(checked);
        AppUtils.markCustom(updating, this.settings, this.presetButtons);
    }
}
