/*
 * Runnable whose kind, fixed at construction, selects one of five jobs. target, payload and extra
 * are untyped, and each branch casts them to its own types, so a kind paired with the wrong
 * arguments fails with ClassCastException. Kinds 0 and 1 update an activity after a driver
 * download or an install. Kinds 2 and 3 zip or restore saves and post a toast task back to the UI
 * thread. The default kind starts EmojiCompat font metadata loading on a given executor.
 */
package app.ui;

import android.net.Uri;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.emoji2.text.BackgroundLoaderCallback;
import androidx.emoji2.text.DefaultEmojiCompatConfig;
import androidx.emoji2.text.FontRequestEmojiCompatConfig;
import androidx.emoji2.text.FontRequestMetadataLoader;
import androidx.emoji2.text.MetadataRepoLoaderCallback;

import com.teltevo.recomp.DriverActivity;
import com.teltevo.recomp.InstallActivity;
import com.teltevo.recomp.R;
import com.teltevo.recomp.SettingsActivity;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ThreadPoolExecutor;

import androidx.appcompat.app.AlertDialog;

import kotlin.NoWhenBranchMatchedException;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class JobRunnable implements Runnable {

    public final int kind;

    public final Object target;
    public final Object payload;
    public final Object extra;

    /**
     * Arguments come in the order target, payload, extra, then kind.
     */
    public JobRunnable(Object target, Object payload, Object extra, int kind) { this.kind = kind; this.target = target; this.payload = payload; this.extra = extra; }
    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
        Button button = (Button) this.target;
        AppUtils result = (AppUtils) this.payload;
        DriverActivity activity = (DriverActivity) this.extra;
        // The button is re-enabled for either outcome before the result is handled.
        button.setEnabled(true);
        if (result instanceof DoneResult) {
            activity.selectDriver(((DoneResult) result).driver);
            String message = activity.getString(R.string.downloaded_driver, ((DoneResult) result).driver.name);
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        } else {
            // Only DoneResult and FailedResult are handled; any other AppUtils subtype throws
            // NoWhenBranchMatchedException.
            if (!(result instanceof FailedResult)) {
                throw new NoWhenBranchMatchedException();
            }
            Toast.makeText(activity, ((FailedResult) result).reason, Toast.LENGTH_LONG).show();
        }
                return;
            }
            case 1: {
        InstallActivity installActivity = (InstallActivity) this.target;
        String error = (String) this.payload;
        File gameDir = (File) this.extra;
        // Install state is reset first, whether or not the install worked: the flag is cleared,
        // pending ticker callbacks are removed, and the busy state is turned off.
        installActivity.installing = false;
        installActivity.mainHandler.removeCallbacks(installActivity.getTicker());
        installActivity.setBusy(false);
        // A null error means success; otherwise the same formatted message goes to the progress
        // text and to a dialog.
        if (error == null) {
            installActivity.onInstallFinished(gameDir);
        } else {
            TextView textView = installActivity.progressText;
            if (textView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("progressText");
                throw null;
            }
            textView.setText(installActivity.getString(R.string.install_failed, error));
            AlertDialog.Builder builder = new AlertDialog.Builder(installActivity);
            builder.setTitle(R.string.install_failed_title);
            builder.setMessage(installActivity.getString(R.string.install_failed, error));
            builder.setPositiveButton(R.string.ok, null);
            builder.show();
        }
                return;
            }
            case 2: {
        SettingsActivity settingsActivity = (SettingsActivity) this.target;
        Uri uri = (Uri) this.payload;
        File savesDir = (File) this.extra;
        String text = null;
        try {
            // openOutputStream may return null, which is reported as a failure with the message
            // "cannot write there".
            OutputStream outputStream = settingsActivity.getContentResolver().openOutputStream(uri);
            if (outputStream == null) {
                throw new IllegalStateException("cannot write there");
            }
            int count;
            try {
                count = AppUtils.zipSaves(savesDir, outputStream);
            } catch (Throwable inner) {
                CloseableKt.closeFinally(outputStream, inner);
                throw inner;
            }
            CloseableKt.closeFinally(outputStream, null);
            text = settingsActivity.getString(R.string.share_saves_ok, count);
        } catch (Throwable th) {
            // An error without a message shows its class name instead, e.g. "IOException".
            String message = th.getMessage();
            if (message == null) {
                message = th.getClass().getSimpleName();
            }
            text = settingsActivity.getString(R.string.share_saves_fail, message);
        }
        Intrinsics.checkNotNull(text);
        // The text is built here and shown through a task posted to the UI thread; kind 2 passes 0
        // to SettingsToastTask, and kind 3 passes 1.
        settingsActivity.runOnUiThread(new SettingsToastTask(settingsActivity, text, 0));
                return;
            }
            case 3: {
        Function0 callback = (Function0) this.target;
        SettingsActivity settingsActivity = (SettingsActivity) this.payload;
        File savesDir = (File) this.extra;
        String text = null;
        try {
            // The callback opens the backup stream here, inside the try, so a failure to open is
            // reported like a restore error; a null stream counts as unreadable.
            InputStream inputStream = (InputStream) callback.invoke();
            if (inputStream == null) {
                throw new IllegalStateException("cannot read the backup");
            }
            int count;
            try {
                count = AppUtils.restoreSaves(savesDir, inputStream);
            } catch (Throwable inner) {
                CloseableKt.closeFinally(inputStream, inner);
                throw inner;
            }
            CloseableKt.closeFinally(inputStream, null);
            text = settingsActivity.getString(R.string.restore_saves_ok, count);
        } catch (Throwable failure) {
            String message = failure.getMessage();
            if (message == null) {
                message = failure.getClass().getSimpleName();
            }
            text = settingsActivity.getString(R.string.restore_saves_fail, message);
        }
        Intrinsics.checkNotNull(text);
        settingsActivity.runOnUiThread(new SettingsToastTask(settingsActivity, text, 1));
                return;
            }
            default: {
        DriverRepository driverRepository = (DriverRepository) this.target;
        MetadataRepoLoaderCallback loaderCallback = (MetadataRepoLoaderCallback) this.payload;
        ThreadPoolExecutor threadPoolExecutor = (ThreadPoolExecutor) this.extra;
        try {
            // create returns null when no font provider is found; that is raised as an error so
            // the callback's onFailed path runs.
            FontRequestEmojiCompatConfig config = DefaultEmojiCompatConfig.create(driverRepository.context);
            if (config == null) {
                throw new RuntimeException("EmojiCompat font provider not available on this device.");
            }
            FontRequestMetadataLoader loader = (FontRequestMetadataLoader) config.metadataLoader;
            // The executor is assigned while holding the loader's lock, before loading is started
            // on the next step.
            synchronized (loader.lock) {
                loader.executor = threadPoolExecutor;
            }
            // Loading reports through BackgroundLoaderCallback, which is built from the caller's
            // callback and the same executor.
            config.metadataLoader.load(new BackgroundLoaderCallback(loaderCallback, threadPoolExecutor));
        } catch (Throwable failure) {
            // On any failure the caller is told through onFailed and the executor is shut down.
            loaderCallback.onFailed(failure);
            threadPoolExecutor.shutdown();
        }
                return;
            }
        }
    }
}
