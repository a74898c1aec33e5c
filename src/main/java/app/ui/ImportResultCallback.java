/*
 * Receives the results of launched activities for the install activity, with mode choosing the
 * handling. Mode 0 reads a path string from the returned intent and sets it as the source path.
 * Mode 1 takes a picked content Uri, derives a safe file name and the file size, works out the
 * space needed in the app's import folder and asks the user to confirm the copy. Any other mode
 * hands a returned Uri to the activity's document scan.
 */
package app.ui;

import android.app.Activity;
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

public final class ImportResultCallback<O> implements ActivityResultCallback<O> {
    public final InstallActivity activity;
    public final int mode;

    public ImportResultCallback(InstallActivity activity,int mode) {
        this.mode = mode;
        this.activity=activity;
    }

    @Override
    public final void onActivityResult(O output) {
        switch (mode) {
            case 0: {
                ActivityResult result = (ActivityResult) output;
                Intrinsics.checkNotNullParameter(result, "result");
                // Proceeds only when result.resultCode is -1, the value of Activity.RESULT_OK.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    // A missing intent or missing path extra ends the callback without changing
                    // anything.
                    if (data == null) return;
                    String path = data.getStringExtra("path");
                    if (path == null) return;
                    activity.setSourcePath(path);
                }
                break;
            }
            case 1: {
                ActivityResult result = (ActivityResult) output;
                Intrinsics.checkNotNullParameter(result, "result");
                if (result.getResultCode() != Activity.RESULT_OK) return;
                Intent intent = result.getData();
                if (intent == null) return;
                Uri source = intent.getData();
                if (source == null) return;
                String displayName = null;
                try {
                    // Any failure here is caught below and leaves displayName null; this includes
                    // a cursor error rethrown after closeFinally closes the cursor.
                    Cursor cursor = activity.getContentResolver().query(source, null, null, null, null);
                    if (cursor != null) {
                        try {
                            int nameColumn = cursor.getColumnIndex("_display_name");
                            if (nameColumn >= 0 && cursor.moveToFirst()) {
                                displayName = cursor.getString(nameColumn);
                            }
                        } catch (Throwable th) {
                            CloseableKt.closeFinally(cursor, th);
                            throw th;
                        }
                        CloseableKt.closeFinally(cursor, null);
                    }
                } catch (Throwable unused) {
                }
                // Falls back to the Uri's last path segment, and to source.iso when even that is
                // missing.
                if (displayName == null) {
                    String lastPathSegment = source.getLastPathSegment();
                    displayName = lastPathSegment == null ? "source.iso" : lastPathSegment;
                }
                // Keeps only the part after the last slash, or the whole name when there is none,
                // then turns every character other than a letter, digit, dot, dash or underscore
                // into an underscore; for example, My Game (EU).iso becomes My_Game__EU_.iso.
                String baseName = StringsKt.substringAfterLast(displayName, '/', displayName);
                ArrayList chars = new ArrayList(baseName.length());
                for (int index = 0; index < baseName.length(); index++) {
                    char c = baseName.charAt(index);
                    if (!Character.isLetterOrDigit(c) && c != '.' && c != '-' && c != '_') {
                        c = '_';
                    }
                    chars.add(c);
                }
                String fileName = CollectionsKt.joinToString(chars, "", "", "", -1, "...", null);
                // An empty name, such as one from a display name ending in a slash, falls back to
                // source.iso.
                if (fileName.length() == 0) {
                    fileName = "source.iso";
                }
                long sizeBytes = 0;
                try {
                    // A second query reads the size column; a missing column, no rows, a null
                    // value or any failure leaves sizeBytes at 0, meaning the size is unknown.
                    Cursor sizeCursor = activity.getContentResolver().query(source, null, null, null, null);
                    if (sizeCursor != null) {
                        long size = 0;
                        try {
                            int sizeColumn = sizeCursor.getColumnIndex(OpenableColumns.SIZE);
                            if (sizeColumn >= 0 && sizeCursor.moveToFirst() && !sizeCursor.isNull(sizeColumn)) {
                                size = sizeCursor.getLong(sizeColumn);
                            }
                        } catch (Throwable th2) {
                            CloseableKt.closeFinally(sizeCursor, th2);
                            throw th2;
                        }
                        CloseableKt.closeFinally(sizeCursor, null);
                        sizeBytes = size;
                    }
                } catch (Throwable unused2) {
                }
                // Uses app-specific external storage when it is available and internal app storage
                // otherwise; free space is measured on the volume of the import folder.
                File baseDir = activity.getExternalFilesDir(null);
                if (baseDir == null) baseDir = activity.getFilesDir();
                File importDir = new File(baseDir, "import");
                importDir.mkdirs();
                File target = new File(importDir, fileName);
                StatFs statFs = new StatFs(importDir.getAbsolutePath());
                long availableBytes = statFs.getAvailableBytes();
                // image size plus 7 GiB
                long requiredBytes = sizeBytes <= 0 ? 0L : 7516192768L + sizeBytes;
                String message = sizeBytes > 0 ? activity.getString(R.string.import_copy_message_size, Formatter.formatFileSize(activity, sizeBytes), Formatter.formatFileSize(activity, availableBytes)) : activity.getString(R.string.import_copy_message_unknown_size);
                Intrinsics.checkNotNull(message);
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.import_copy_title);
                builder.setMessage(message);
                builder.setNegativeButton(R.string.action_cancel, null);
                // Confirming passes the needed and free byte counts, the source Uri, the target
                // file and the image size to ImportConfirmListener; cancel only closes the dialog.
                builder.setPositiveButton(R.string.import_copy_title, new ImportConfirmListener(requiredBytes, availableBytes, activity, source, target, sizeBytes));
                builder.show();
                break;
            }
            default: {
                Uri uri = (Uri) output;
                // A null Uri ends the callback without a scan.
                if (uri == null) return;
                activity.scanDocuments(uri);
                break;
            }
        }
    }
}
