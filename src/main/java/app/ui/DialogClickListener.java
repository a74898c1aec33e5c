/*
 * One OnClickListener shared by several of MainActivity's dialogs; the kind fixed at construction
 * picks the action, and each branch reads or changes the activity's state directly. The kinds
 * cover opening the release page, dropping a pending folder choice, requesting all-files storage
 * access, choosing a game source, deleting the last crash file, and showing or sharing a log
 * report built from the native log tail. Only kind 3 looks at which.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.teltevo.recomp.InstallActivity;
import com.teltevo.recomp.MainActivity;
import com.teltevo.recomp.NativeBridge;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

/**
 * Dialog click handler where kind selects the action. For kind 3, which is the clicked item index.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {

    public final int kind;

    public final MainActivity activity;

    public DialogClickListener(MainActivity activity, int kind) { this.kind = kind; this.activity = activity; }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // intent stays null unless kind 2 builds the settings intent; logTail is used by kind 5
        // and the default kind.
        Intent intent = null;
        String logTail;
        switch (this.kind) {
            case 0: {
        MainActivity activity = this.activity;
        activity.openUrl("https://releases.example/latest");
                return;
            }
            case 1: {
        MainActivity activity = this.activity;
        // Clears both the in-memory pending uri and the stored pending folder path.
        activity.pendingUri = null;
        SettingsStore appPrefs = activity.prefs;
        if (appPrefs == null) {
            Intrinsics.throwUninitializedPropertyAccessException("prefs");
            throw null;
        }
        appPrefs.setPendingFolder("");
                return;
            }
            case 2: {
        MainActivity activity = this.activity;
        int sdk = Build.VERSION.SDK_INT;
        // API 30 and up open the per-app all-files access screen; older devices leave intent null
        // and fall through to the runtime permission request.
        if (sdk >= 30) {
            intent = new Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION", Uri.parse("package:" + activity.getPackageName()));
        }
        if (intent == null) {
            activity.storagePermissionRequest.launch(AppUtils.STORAGE_PERMISSIONS);
        } else {
            try {
                activity.startActivity(intent);
            } catch (Throwable ignored) {
                // If the per-app screen can't be opened, the general all-files screen is tried; a
                // second failure is swallowed and nothing opens.
                try {
                    activity.startActivity(new Intent("android.settings.MANAGE_ALL_FILES_ACCESS_PERMISSION"));
                } catch (Throwable ignored2) {
                }
            }
        }
                return;
            }
            case 3: {
        MainActivity activity = this.activity;
        // An index below sources.size() picks a listed source; an index at or past the end, e.g. 3
        // with three sources, opens InstallActivity instead.
        if (which < activity.sources.size()) {
            SettingsStore appPrefs = activity.prefs;
            if (appPrefs == null) {
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
            }
            String absolutePath = ((GameSource) activity.sources.get(which)).file.getAbsolutePath();
            Intrinsics.checkNotNullParameter(absolutePath, "value");
            // SharedPreferences.apply updates the in-memory value at once and writes to disk
            // later, so refreshState right after already sees the new lastSource.
            appPrefs.prefs.edit().putString("lastSource", absolutePath).apply();
            activity.refreshState();
        } else {
            activity.startActivity(new Intent(activity, InstallActivity.class));
        }
                return;
            }
            case 4: {
        MainActivity activity = this.activity;
        Intrinsics.checkNotNullParameter(activity, "context");
        try {
            // The crash file lives in internal storage under the name from
            // CrashLog.lastCrashFileName; any failure to delete it is ignored.
            new File(activity.getFilesDir(), CrashLog.lastCrashFileName()).delete();
        } catch (Throwable ignored) {
        }
                return;
            }
            case 5: {
        MainActivity activity = this.activity;
        // The native tail is read only once nativeReady is set; otherwise, or if the native call
        // throws, the report is built with an empty tail.
        if (activity.nativeReady) {
            try {
                logTail = NativeBridge.INSTANCE.nativeLogTail();
            } catch (Throwable ignored) {
                logTail = "";
            }
        } else {
            logTail = "";
        }
        activity.showTextDialog(LogReport.build(activity, logTail), 10.0f);
                return;
            }
            // The default kind shares the report instead of showing it; logTail starts empty and
            // is replaced only by a successful native call.
            default: {
        MainActivity activity = this.activity;
        logTail = "";
        if (activity.nativeReady) {
            try {
                logTail = NativeBridge.INSTANCE.nativeLogTail();
            } catch (Throwable ignored) {
            }
        }
        activity.shareLog(LogReport.build(activity, logTail));
                return;
            }
        }
    }
}
