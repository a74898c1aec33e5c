/*
 * Reacts to a switch change by mode. Mode 0 stores the new state under autoLaunch in the
 * MainActivity's preferences; any other mode passes it to a one-argument function held as target.
 */
package app.ui;

import android.widget.CompoundButton;

import app.loader.PrefsUtil;
import com.teltevo.recomp.MainActivity;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Switch listeners for the auto-launch preference and settings toggles.
 */

public final class SettingToggleListener implements CompoundButton.OnCheckedChangeListener {
	public final int mode;
	public final Object target;

	public SettingToggleListener(int mode, Object target) {
		this.mode = mode;
		this.target = target;
	}

	@Override
	public final void onCheckedChanged(CompoundButton button, boolean checked) {
		Object target = this.target;
		switch (this.mode) {
			case 0:
				MainActivity mainActivity = (MainActivity) target;
				SettingsStore settings = mainActivity.prefs;
				if (settings == null) {
					Intrinsics.throwUninitializedPropertyAccessException("prefs");
					throw null;
				}
				PrefsUtil.putBoolean(settings.prefs, "autoLaunch", checked);
				return;
			// target must be a Function1 here, and checked is passed boxed as a Boolean.
			default:
				((Function1) target).invoke(checked);
				return;
		}
	}
}
