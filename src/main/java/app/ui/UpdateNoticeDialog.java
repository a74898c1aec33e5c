/*
 * When run, builds and shows a dialog describing an available release. It has a scrollable
 * small-text body with the version line and release notes, a title naming the release, and three
 * buttons. Install hands tag, activity and source to ChoiceClickListener, the neutral button
 * records the release as seen, and the negative button only closes the dialog.
 */
package app.ui;

import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.teltevo.recomp.MainActivity;
import com.teltevo.recomp.R;
import kotlin.jvm.internal.Intrinsics;

/**
 * Shows the release update dialog.
 */

public final class UpdateNoticeDialog implements Runnable {
	public final MainActivity activity;
	public final String releaseName;
	public final String source;
	public final String tag;
	public final String notes;
	public final int versionCode;
	public final int minApi;

	public UpdateNoticeDialog(MainActivity activity, String releaseName, String source, String tag, String notes, int versionCode, int minApi) {
		this.activity = activity;
		this.releaseName = releaseName;
		this.source = source;
		this.tag = tag;
		this.notes = notes;
		this.versionCode = versionCode;
		this.minApi = minApi;
	}

	@Override
	public final void run() {
		String releaseName = this.releaseName;
		String source = this.source;
		// source and tag must be non-null; a null fails here before any view is built.
		Intrinsics.checkNotNull(source);
		String tag = this.tag;
		Intrinsics.checkNotNull(tag);
		final MainActivity activity = this.activity;

		final String notes = this.notes;
		TextView view = new TextView(activity);
		// Padding is in pixels; text size 12 is in scale-independent pixels.
		view.setPadding(32, 8, 32, 8);
		view.setTextSize(12.0f);
		// The formatted version line, a blank line, then the notes verbatim.
		view.setText(activity.getString(R.string.settings_driver_update_version, versionCode, minApi) + "\n\n" + notes);
		ScrollView scrollView = new ScrollView(activity);
		scrollView.addView(view);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		String title = activity.getString(R.string.settings_driver_update_title, releaseName);
		builder.setTitle(title);
		builder.setView(scrollView);
		builder.setPositiveButton(R.string.settings_driver_update_install, new ChoiceClickListener(tag, activity, source));
		// Mode 1 stores releaseName under seenUpdateTag when this button is pressed.
		ValueConfirmListener skipListener = new ValueConfirmListener(activity, releaseName, 1);
		builder.setNeutralButton(R.string.content_filter_rule_sets_rollback, skipListener);
		builder.setNegativeButton(R.string.cancel, null);
		builder.show();
	}
}
