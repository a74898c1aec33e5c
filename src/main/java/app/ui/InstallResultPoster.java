/*
 * Runs on the main thread to apply the result of a copy task. Both modes first clear
 * activity.active and the busy state. Mode 0 comes from the single-stream copy and either records
 * the copied file as the source path or shows the message. Any other mode comes from the checksum
 * copy. It treats the install as done only when there is no message and the native bridge
 * recognises the copied game.
 */
package app.ui;

import android.widget.ProgressBar;
import android.widget.TextView;

import com.teltevo.recomp.InstallActivity;
import com.teltevo.recomp.NativeBridge;
import com.teltevo.recomp.R;
import kotlin.jvm.internal.Ref;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;

public final class InstallResultPoster implements Runnable {
    /**
     * 0 selects the single-file branch; every other value takes the verification branch.
     */
    public final int mode;
    public final InstallActivity activity;
    public final Ref.ObjectRef result;
    public final File file;

    public InstallResultPoster(InstallActivity activity, Ref.ObjectRef result, File file, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.result = result;
        this.file = file;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                InstallActivity activity = this.activity;
                Ref.ObjectRef result = this.result;
                File file = this.file;
                activity.active = false;

                ProgressBar bar = activity.progress;
                if (bar == null) {
                    // The throw always happens inside this call, so the following throw null is
                    // never reached.
                    Intrinsics.throwUninitializedPropertyAccessException("progress");
                    throw null;
                }
                bar.setIndeterminate(false);

                activity.setBusy(false);
                Object error = result.element;

                // A cancelled copy carries the install_success string, not null, so it lands in
                // the else branch as visible text and no path is set.
                if (error == null) {
                    TextView progressText = activity.progressText;
                    if (progressText == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("progressText");
                        throw null;
                    }
                    progressText.setText("");
                    String path = file.getAbsolutePath();
                    Intrinsics.checkNotNullExpressionValue(path, "getAbsolutePath(...)");
                    activity.setSourcePath(path);
                } else {
                    TextView progressText = activity.progressText;
                    if (progressText == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("progressText");
                        throw null;
                    }
                    progressText.setText((CharSequence) error);
                }
                return;
            }
            default: {
                InstallActivity activity = this.activity;
                Ref.ObjectRef result = this.result;
                File file = this.file;
                activity.active = false;

                activity.setBusy(false);
                boolean verified = false;

                // Native verification runs only when the copy produced no message.
                if (result.element == null) {
                    try {
                        NativeBridge bridge = NativeBridge.INSTANCE;
                        // If the native library is not loaded, verified stays false and the
                        // install is reported as failed.
                        if (bridge.isLoaded()) {
                            String path = file.getAbsolutePath();
                            Intrinsics.checkNotNullExpressionValue(path, "getAbsolutePath(...)");
                            verified = bridge.nativeGameInstalled(path);
                        }
                    } catch (Throwable th) {
                        verified = false;
                    }
                }

                if (verified) {
                    activity.onInstallFinished(file);
                } else {
                    TextView progressText = activity.progressText;
                    if (progressText == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("progressText");
                        throw null;
                    }
                    // The copy's own message wins. The generic "not recognised" text is used only
                    // when the copy succeeded but verification did not.
                    String errorText = (String) result.element;
                    if (errorText == null) {
                        errorText = activity.getString(R.string.install_failed, "the copied game was not recognised");
                        Intrinsics.checkNotNullExpressionValue(errorText, "getString(...)");
                    }
                    progressText.setText(errorText);
                    TextView progressTextAgain = activity.progressText;
                    if (progressTextAgain == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("progressText");
                        throw null;
                    }
                    // The dialog text is read back from the view, so it matches exactly what was
                    // just displayed.
                    activity.showError(progressTextAgain.getText().toString());
                }
            }
        }
    }
}
