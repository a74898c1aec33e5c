package app.ui;

import android.widget.CompoundButton;

import java.util.ArrayList;

import d0.l_2;
import e0.f_2;

public final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final f_2 lock;
    public final l_2 updater;
    public final OverlaySettings settings;
    public final ArrayList rows;

    public CheckChangeListener(f_2 lock, l_2 updater, OverlaySettings overlaySettings, ArrayList arrayList) {
        this.lock = lock;
        this.updater = updater;
        this.settings = overlaySettings;
        this.rows = arrayList;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean bl) {
        f_2 lock = this.lock;
        // Changes are ignored while lock.a is set. Otherwise the updater gets the new value first,
        // then applySettings refreshes the rows.
        if (lock.a) return;
        Boolean bl2 = bl;
        this.updater.c(bl2);
        AppUtils.applySettings(lock, this.settings, this.rows);
    }
}
