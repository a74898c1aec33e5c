package app.ui;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;
import android.widget.Button;
import android.widget.EditText;

import com.teltevo.recomp.DriverActivity;
import com.teltevo.recomp.GameActivity;
import com.teltevo.recomp.MainActivity;
import com.teltevo.recomp.R;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

/**
 * Dialog choice listener. kind 0 downloads the chosen driver, 1 saves the capture, 2 downloads the
 * app update, 3 uses the confirmed game folder and 4 applies the quick graphics settings.
 */
public final class ChoiceClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object payload;
    public final Object extra;

    public ChoiceClickListener(Object target, Object payload, Object extra, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
        this.extra = extra;
    }

    /** The Install button of the update dialog. */
    public ChoiceClickListener(String tag, MainActivity activity, String source) {
        this(activity, tag, source, 2);
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: { // DriverActivity, button, renderer
                final DriverActivity activity = (DriverActivity) target;
                final Button button = (Button) payload;
                final String renderer = (String) extra;
                // The items are listed in PresetTag order.
                final PresetTag tag = PresetTag.values()[which];
                // Re-enabled by JobRunnable once the result is in.
                button.setEnabled(false);
                new Thread(() -> {
                    Object result = DriverDownloader.INSTANCE.downloadDriver(activity, renderer, activity.driverStore, tag);
                    activity.runOnUiThread(new JobRunnable(button, result, activity, 0));
                }, "driver-download").start();
                break;
            }
            case 1: { // GameActivity, name field, notes field
                GameActivity activity = (GameActivity) target;
                String name = ((EditText) payload).getText().toString();
                String notes = ((EditText) extra).getText().toString();
                // The callback calls onCaptureSaved once the folder is written.
                activity.captureSession().save(activity.surfaceView, name, notes,
                        new CaptureLogCallback(activity, new FileOrFormatFunction(4)));
                break;
            }
            case 2: { // MainActivity, tag, source
                MainActivity activity = (MainActivity) target;
                String tag = (String) payload;
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse((String) extra));
                request.setTitle(activity.getString(R.string.app_name) + " " + tag);
                request.setMimeType("application/vnd.android.package-archive");
                request.setDestinationInExternalFilesDir(activity, Environment.DIRECTORY_DOWNLOADS, "update.apk");
                DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
                // ActionReceiver mode 1 opens the package when this id completes.
                activity.downloadId = downloadManager.enqueue(request);
                break;
            }
            case 3: { // MainActivity, game folder, picked folder
                ((MainActivity) target).onFolderChosen((File) payload, (File) extra);
                break;
            }
            default: { // 4: GameActivity, OverlaySettings, apply action
                GameActivity activity = (GameActivity) target;
                OverlaySettings settings = (OverlaySettings) payload;
                SettingsStore prefs = activity.prefs;
                if (prefs == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                // Each field goes back to the setting the dialog read it from.
                prefs.setSceneScale(settings.sceneScale);
                prefs.prefs.edit()
                        .putInt("renderScale", settings.renderScale)
                        .putBoolean("multisampling", settings.multisampling)
                        .putBoolean("fsr", settings.fsr)
                        .putBoolean("heatScale", settings.heatScale)
                        .putBoolean("crowd", settings.crowd)
                        .putBoolean("lowMemory", settings.lowMemory)
                        .apply();
                prefs.setFpsLimit(settings.fpsLimit);
                prefs.setPerformancePreset(settings.performancePreset);
                ((ActionFactory) extra).invoke();
                break;
            }
        }
    }
}
