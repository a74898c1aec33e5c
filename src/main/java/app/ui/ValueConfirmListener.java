/*
 * Dialog button handler whose mode picks what to do with value. Mode 0 shares it as a log via
 * MainActivity.shareLog; any other mode saves it as seenUpdateTag.
 */
package app.ui;

import android.content.DialogInterface;

import com.teltevo.recomp.MainActivity;

import kotlin.jvm.internal.Intrinsics;

/**
 * Confirm-dialog button listeners that bridge to MainActivity.
 */

public final class ValueConfirmListener implements DialogInterface.OnClickListener {
	public final int mode;
	public final MainActivity activity;
	public final String value;

	public ValueConfirmListener(MainActivity activity, String value, int mode) {
		this.mode = mode;
		this.activity = activity;
		this.value = value;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		String value = this.value;
		MainActivity activity = this.activity;
		switch (this.mode) {
			case 0:
				activity.shareLog(value);
				return;
			default:
				SettingsStore settings = activity.prefs;
				if (settings == null) {
					Intrinsics.throwUninitializedPropertyAccessException("prefs");
					throw null;
				}
				// value must be non-null here. apply writes the preference asynchronously, so the
				// call returns before the disk write completes.
				Intrinsics.checkNotNullParameter(value, "value");
				settings.prefs.edit().putString("seenUpdateTag", value).apply();
				return;
		}
	}
}
