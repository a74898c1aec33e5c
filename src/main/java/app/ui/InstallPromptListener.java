/*
 * Handles a dialog button for a picked URI in one of two ways chosen by mode. Mode 0 drops the
 * activity's pending URI and pending folder and moves on to the copy confirmation; any other mode
 * opens InstallActivity with the URI.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.teltevo.recomp.InstallActivity;
import com.teltevo.recomp.MainActivity;

import kotlin.jvm.internal.Intrinsics;

/**
 * Confirm-dialog button listeners that bridge to MainActivity.
 */

public final class InstallPromptListener implements DialogInterface.OnClickListener {
	public final int mode;
	public final MainActivity activity;
	public final Uri uri;

	public InstallPromptListener(MainActivity activity, Uri uri, int mode) {
		this.mode = mode;
		this.activity = activity;
		this.uri = uri;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Uri uri = this.uri;
		MainActivity activity = this.activity;
		switch (this.mode) {
			case 0:
				// Both pending values are cleared before showCopyConfirm runs; prefs must already
				// be set or this throws.
				activity.pendingUri = null;
				SettingsStore settings = activity.prefs;
				if (settings == null) {
					Intrinsics.throwUninitializedPropertyAccessException("prefs");
					throw null;
				}
				settings.setPendingFolder("");
				activity.showCopyConfirm(uri);
				return;
			default:
				Intent installIntent = new Intent(activity, InstallActivity.class);
				installIntent.setData(uri);
				// Grants read access so InstallActivity can open a content URI it did not obtain
				// itself.
				installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				activity.startActivity(installIntent);
				return;
		}
	}
}
