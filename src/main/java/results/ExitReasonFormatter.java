package results;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import app.ui.AppUtils;
import app.ui.DriverRepository;
import app.ui.ImportFailed;
import app.ui.ImportSucceeded;

import com.teltevo.recomp.DriverActivity;
import com.teltevo.recomp.R;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Result of DriverActivity's driver-zip picker. The picked zip is imported on a worker thread, and
 * the outcome is shown on the UI thread: an imported driver is selected, a failure shows its
 * reason.
 */
public final class ExitReasonFormatter implements ActivityResultCallback<ActivityResult> {
    public final DriverActivity activity;

    public ExitReasonFormatter(DriverActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(ActivityResult result) {
        Intrinsics.checkNotNullParameter(result, "result");
        // A cancelled picker, or a result without a Uri, does nothing.
        if (result.getResultCode() != Activity.RESULT_OK) {
            return;
        }
        Intent data = result.getData();
        final Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            return;
        }
        final DriverActivity activity = this.activity;
        final DriverRepository store = activity.driverStore;
        if (store == null) {
            Intrinsics.throwUninitializedPropertyAccessException("store");
            throw null;
        }
        final String name = displayName(activity, uri);
        // Unzipping and checking the archive is file work, so it runs off the UI thread.
        new Thread(() -> {
            final AppUtils imported = store.importDriver(uri, name);
            activity.runOnUiThread(() -> showResult(activity, imported));
        }, "driver-import").start();
    }

    /** Selects the imported driver, or shows why the import failed. */
    private static void showResult(DriverActivity activity, AppUtils imported) {
        if (imported instanceof ImportSucceeded) {
            ImportSucceeded succeeded = (ImportSucceeded) imported;
            activity.selectDriver(succeeded.driver);
            Toast.makeText(activity, activity.getString(R.string.downloaded_driver, succeeded.driver.name), Toast.LENGTH_LONG).show();
        } else if (imported instanceof ImportFailed) {
            Toast.makeText(activity, ((ImportFailed) imported).reason, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The picked file's name without ".zip", used when the driver's meta.json names none; "driver"
     * when the provider gives no name.
     */
    private static String displayName(Activity activity, Uri uri) {
        String name = null;
        try (Cursor cursor = activity.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (Throwable ignored) {
        }
        if (name == null || name.length() == 0) {
            return "driver";
        }
        return StringsKt.removeSuffix(name, ".zip");
    }
}
