/*
 * Result callback for two of MainActivity's activity-result launchers, chosen by kind. Kind 0
 * handles a picked folder tree uri and turns its document id into a filesystem path. With storage
 * access granted, that folder is checked directly. If no path can be derived, copying is offered
 * instead. Without access, the path is saved as pending and the user is asked how to proceed. Any
 * other kind receives a permission-result map and applies the pending folder.
 */
package app.ui;

import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;

import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.teltevo.recomp.MainActivity;
import com.teltevo.recomp.R;

import java.io.File;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class MainActivityCallback implements ActivityResultCallback {

    public final int kind;

    public final MainActivity activity;

    public MainActivityCallback(MainActivity activity, int kind) { this.kind = kind; this.activity = activity; }
    @Override
    public final void onActivityResult(Object result) {
        switch (this.kind) {
            case 0: {
        MainActivity activity = this.activity;
        Uri uri = (Uri) result;
        if (uri != null) {
            File file = null;
            try {
                // Map a tree document id such as "primary:Games/PES" to a file path.
                String treeDocumentId = DocumentsContract.getTreeDocumentId(uri);
                Intrinsics.checkNotNull(treeDocumentId);
                // The part before ':' is the volume and the rest the subpath, e.g.
                // "primary:Games/PES" gives external storage plus Games/PES, and "ABCD-1234:x"
                // gives /storage/ABCD-1234/x.
                int colon = StringsKt.indexOf(treeDocumentId, ':', 0, false);
                String volume = colon == -1 ? treeDocumentId : treeDocumentId.substring(0, colon);
                Intrinsics.checkNotNullExpressionValue(volume, "substring(...)");
                String subPath = StringsKt.substringAfter(treeDocumentId, ':', "");
                if (volume.equalsIgnoreCase("primary")) {
                    file = Environment.getExternalStorageDirectory();
                } else {
                    File volumeDir = new File("/storage/".concat(volume));
                    // An id without a colon leaves volume equal to the whole id, so no path is
                    // derived; an empty volume is rejected too.
                    if (volume.length() > 0 && !volume.equals(treeDocumentId)) {
                        file = volumeDir;
                    }
                }
                // An empty subpath means the volume root itself.
                if (file != null && subPath.length() != 0) {
                    file = new File(file, subPath);
                }
            } catch (Throwable ignored) {
                // Any failure, such as a uri that is not a tree uri, falls back to the copy path.
                file = null;
            }
            if (file == null) {
                activity.showCopyConfirm(uri);
            } else if (Build.VERSION.SDK_INT >= 30 ? Environment.isExternalStorageManager() : ContextCompat.checkSelfPermission(activity, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
                activity.checkFolder(file, uri);
            } else {
                // The uri and path are stored so applyPendingFolder can resume after the
                // permission flow; the dialog offers settings, using this folder anyway, or
                // choosing another.
                activity.pendingUri = uri;
                SettingsStore appPrefs = activity.prefs;
                if (appPrefs == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                appPrefs.setPendingFolder(file.getAbsolutePath());
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.app_needs_folder);
                builder.setMessage(R.string.app_needs_folder_msg);
                builder.setNegativeButton(R.string.open_settings, new DialogClickListener(activity, 2));
                builder.setNeutralButton(R.string.use_this_folder, new InstallPromptListener(activity, uri, 0));
                builder.setPositiveButton(R.string.choose_another_folder, new DialogClickListener(activity, 1));
                builder.show();
            }
        }
                return;
            }
            default: {
        MainActivity activity = this.activity;
        Map grants = (Map) result;
        // The grant map must be non-null, but its entries are not inspected.
        Intrinsics.checkNotNullParameter(grants, "it");
        activity.applyPendingFolder();
                return;
            }
        }
    }
}
