package app.ui;

import android.widget.CompoundButton;

import java.util.ArrayList;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref.BooleanRef;

public final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final BooleanRef lock;
    public final Function1 updater;
    public final OverlaySettings settings;
    public final ArrayList rows;

    public CheckChangeListener(BooleanRef lock, Function1 updater, OverlaySettings overlaySettings, ArrayList arrayList) {
        this.lock = lock;
        this.updater = updater;
        this.settings = overlaySettings;
        this.rows = arrayList;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean bl) {
        BooleanRef lock = this.lock;
        // Changes are ignored while lock.a is set. Otherwise the updater gets the new value first,
        // then applySettings refreshes the rows.
        if (lock.element) return;
        Boolean bl2 = bl;
        this.updater.invoke(bl2);
        AppUtils.applySettings(lock, this.settings, this.rows);
    }
}
