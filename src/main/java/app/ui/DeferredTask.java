/*
 * Runs off the UI thread as a Kotlin Function0: it fetches the JSON at the release host's /latest
 * path and compares its tag and name against the stored skip setting. It then posts either an
 * update dialog or, for a check the user asked for, a "latest version" notice to the UI thread.
 * Network, status and parse errors all land in one catch. They are shown in an OK dialog only when
 * userAsked is set; otherwise the check ends silently. Every path returns Unit.
 */
package app.ui;

import androidx.appcompat.app.AlertDialog;

import com.teltevo.recomp.MainActivity;
import com.teltevo.recomp.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import kotlin.Unit;
import kotlin.io.ByteStreamsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

/**
 * The update check. A release whose tag is new and not skipped is offered; when userAsked is set (the
 * user asked) "no update" and failures are shown too.
 */
public final class DeferredTask implements Function0 {

    public final boolean userAsked;

    public final MainActivity activity;

    public DeferredTask(MainActivity activity, boolean userAsked) { this.activity = activity; this.userAsked = userAsked; }
    @Override
    public final Object invoke() {
        final MainActivity activity = this.activity;
        try {
            // The host can be pointed elsewhere (a local stand-in) with -Dpes17.releaseHost.
            URL url = new URL(System.getProperty("pes17.releaseHost", "https://releases.example") + "/latest");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Timeouts are in milliseconds: 15 s to connect and 30 s per read, so a dead host ends
            // in the catch below instead of blocking the worker indefinitely.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            String body;
            try {
                int code = conn.getResponseCode();
                // Any non-200 status is turned into an exception so it takes the same error path
                // as a network failure, e.g. a 404 shows the message "HTTP 404".
                if (code != HttpURLConnection.HTTP_OK) {
                    throw new IllegalStateException("HTTP " + code);
                }
                try (InputStream in = conn.getInputStream()) {
                    body = new String(ByteStreamsKt.readBytes(in), Charsets.UTF_8);
                }
            } finally {
                // The connection is released even when the status check or the read throws.
                conn.disconnect();
            }
            JSONObject json = new JSONObject(body);
            // An absent tag becomes the empty string, which the check below treats as no release.
            String tag = json.optString("tag", "");
            SettingsStore prefs = activity.prefs;
            // prefs is a late-initialized property; reading it before the activity set it throws
            // here, and the outer catch handles that.
            if (prefs == null) {
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
            }
            // A release whose name the dialog's skip button stored is not offered again.
            String name = json.optString("name", tag);
            // The name falls back to the tag, so a release without a name is compared by its tag;
            // e.g. tag "v2" with no name is offered unless seenUpdateTag holds "v2".
            if (tag.length() != 0 && !name.equals(prefs.prefs.getString("seenUpdateTag", ""))) {
                activity.runOnUiThread(new UpdateNoticeDialog(activity, name,
                        json.optString("source", ""), tag, json.optString("notes", ""),
                        json.optInt("versionCode", 0), json.optInt("minApi", 0)));
            } else if (userAsked) {
                // "You have the latest version."
                activity.runOnUiThread(new DispatchRunnable(0, activity));
            }
        } catch (Throwable t) {
            if (userAsked) {
                String message = t.getMessage();
                // An exception without a message shows its class name instead, e.g. a bare
                // NullPointerException appears as "NullPointerException".
                final String detail = message == null ? t.getClass().getSimpleName() : message;
                // The dialog must be built on the UI thread, so it is posted there with detail
                // captured as a final local.
                activity.runOnUiThread(() -> {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage(detail);
                    builder.setPositiveButton(R.string.dialog_ok_numeric, null);
                    builder.show();
                });
            }
        }
        return Unit.INSTANCE;
    }
}
