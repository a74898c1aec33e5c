package app.ui;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.StatFs;
import android.provider.OpenableColumns;
import android.text.format.Formatter;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.app.AlertDialog;

import com.teltevo.recomp.InstallActivity;
import com.teltevo.recomp.R;

import java.io.File;
import java.util.ArrayList;

import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * mode picks how the result is read: 0 a "path" extra, 1 a content Uri to copy, anything else a
 * plain Uri.
 */
public final class ImportResultCallback<O> implements ActivityResultCallback<O> {
    public final InstallActivity activity;
    public final int mode;

    public ImportResultCallback(InstallActivity activity,int mode) {
        this.mode = mode;
        this.activity=activity;
    }

    @Override
    public final void onActivityResult(O obj) {
        switch (mode) {
            case 0: {
                ActivityResult result = (ActivityResult) obj;
                Intrinsics.checkNotNullParameter(result, "result");
                // Proceeds only when result.a is -1, the value of Activity.RESULT_OK.
                if (result.getResultCode() == -1) {
                    Intent data = result.getData();
                    if (data == null) return;
                    String stringExtra = data.getStringExtra("path");
                    if (stringExtra == null) return;
                    activity.setSourcePath(stringExtra);
                }
                break;
            }
            case 1: {
                ActivityResult result = (ActivityResult) obj;
                Intrinsics.checkNotNullParameter(result, "result");
                if (result.getResultCode() != -1) return;
                Intent intent = result.getData();
                if (intent == null) return;
                Uri data = intent.getData();
                if (data == null) return;
                String string = null;
                // Any failure while querying is swallowed; the name then falls back below.
                try {
                    Cursor query = activity.getContentResolver().query(data, null, null, null, null);
                    if (query != null) {
                        try {
                            // "_display_name" is the value of OpenableColumns.DISPLAY_NAME.
                            int columnIndex = query.getColumnIndex("_display_name");
                            if (columnIndex >= 0 && query.moveToFirst()) {
                                string = query.getString(columnIndex);
                            }
                        } catch (Throwable th) {
                            CloseableKt.closeFinally(query, th);
                            throw th;
                        }
                        CloseableKt.closeFinally(query, null);
                    }
                } catch (Throwable unused) {
                }
                if (string == null) {
                    String lastPathSegment = data.getLastPathSegment();
                    string = lastPathSegment == null ? "source.iso" : lastPathSegment;
                }
                String safeSubstringAfterLast = StringsKt.substringAfterLast(string, '/', string);
                ArrayList list = new ArrayList(safeSubstringAfterLast.length());
                for (int i2 = 0; i2 < safeSubstringAfterLast.length(); i2++) {
                    char charAt = safeSubstringAfterLast.charAt(i2);
                    // Anything but a letter, digit, '.', '-' or '_' becomes '_', e.g. "my game
                    // (EU).iso" becomes "my_game__EU_.iso". isLetterOrDigit also accepts non-ASCII
                    // letters.
                    if (!Character.isLetterOrDigit(charAt) && charAt != '.' && charAt != '-' && charAt != '_') {
                        charAt = '_';
                    }
                    list.add(Character.valueOf(charAt));
                }
                String fileName = CollectionsKt.joinToString(list, "", "", "", -1, "...", null);
                if (fileName.length() == 0) {
                    fileName = "source.iso";
                }
                // Stays 0 when the size is unknown or the query fails.
                long sizeBytes = 0;
                try {
                    Cursor query2 = activity.getContentResolver().query(data, null, null, null, null);
                    if (query2 != null) {
                        long size = 0;
                        try {
                            int columnIndex2 = query2.getColumnIndex(OpenableColumns.SIZE);
                            if (columnIndex2 >= 0 && query2.moveToFirst() && !query2.isNull(columnIndex2)) {
                                size = query2.getLong(columnIndex2);
                            }
                        } catch (Throwable th2) {
                            CloseableKt.closeFinally(query2, th2);
                            throw th2;
                        }
                        CloseableKt.closeFinally(query2, null);
                        sizeBytes = size;
                    }
                } catch (Throwable unused2) {
                }
                File external = activity.getExternalFilesDir(null);
                if (external == null) external = activity.getFilesDir();
                File file = new File(external, "import");
                file.mkdirs();
                // The copy targets this name inside the import folder.
                File file2 = new File(file, fileName);
                // Free space is measured on the import folder's volume, where the copy lands.
                StatFs statFs = new StatFs(file.getAbsolutePath());
                long availableBytes = statFs.getAvailableBytes();
                // image size plus 7 GiB
                long requiredBytes = sizeBytes <= 0 ? 0L : 7516192768L + sizeBytes;
                String message = sizeBytes > 0 ? activity.getString(R.string.import_copy_message_size, Formatter.formatFileSize(activity, sizeBytes), Formatter.formatFileSize(activity, availableBytes)) : activity.getString(R.string.import_copy_message_unknown_size);
                Intrinsics.checkNotNull(message);
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.import_copy_title);
                builder.setMessage(message);
                builder.setNegativeButton(R.string.action_cancel, null);
                builder.setPositiveButton(R.string.import_copy_title, new ImportConfirmListener(requiredBytes, availableBytes, activity, data, file2, sizeBytes));
                builder.show();
                break;
            }
            default: {
                Uri uri = (Uri) obj;
                if (uri == null) return;
                activity.scanDocuments(uri);
                break;
            }
        }
    }
}
