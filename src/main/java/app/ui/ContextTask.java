/*
 * Runs one of three unrelated actions behind a single no-argument callback, chosen by mode, and
 * casts payload and context to whatever that mode needs. Mode 0 runs the native install from the
 * install activity's source path into a destination file, then posts the resulting text through
 * the activity's main handler. Mode 1 runs the automatic save backup and swallows any failure. Any
 * other mode opens an input stream on a content Uri through the settings activity's resolver and
 * returns that stream.
 */
package app.ui;

import android.content.Context;
import android.net.Uri;

import com.teltevo.recomp.InstallActivity;
import com.teltevo.recomp.MainActivity;
import com.teltevo.recomp.NativeBridge;
import com.teltevo.recomp.SettingsActivity;

import java.io.File;
import java.io.FileNotFoundException;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class ContextTask implements Function0 {
    public final Context context;
    public final Object payload;
    public final int mode;
    public ContextTask(Context context,Object payload,int mode){
        this.mode = mode;
        this.context = context;
        this.payload=payload;
    }

    /**
     * Returns Unit for modes 0 and 1 but the opened InputStream for the default mode, so a caller
     * of the default mode must cast the result and close the stream.
     */
    @Override
    public final Object invoke() {
        Object payload = this.payload;
        Context context = this.context;
        switch (this.mode) {
            case 0:
                File dst = (File)payload;
                InstallActivity activity = (InstallActivity)context;
                String msg;
                try {
                    NativeBridge bridge = NativeBridge.INSTANCE;
                    String sourcePath = activity.sourcePath;
                    String absolutePath = dst.getAbsolutePath();
                    Intrinsics.checkNotNullExpressionValue(absolutePath, "getAbsolutePath(...)");
                    msg = bridge.nativeInstall(sourcePath, absolutePath);
                } catch (Throwable t) {
                    // Any failure, including an error thrown from the native side, becomes the
                    // text passed on; a Throwable with no message gives the fixed fallback text,
                    // so the catch path never posts null.
                    msg = t.getMessage();
                    if(msg==null) msg="unexpected failure";
                }
                String result = msg ;
                // JobRunnable mode 1 receives the activity, the text and the destination file, and
                // the post runs it on the handler's thread rather than the current one.
                activity.mainHandler.post(new JobRunnable(activity, result, dst, 1));
                break;
            case 1:
                try {
                    Context applicationContext= context;
                    Intrinsics.checkNotNull(applicationContext);
                    SettingsStore prefs = ((MainActivity) payload).prefs;
                    // When prefs was never set, this throws, but the surrounding catch swallows
                    // it, so the backup is silently skipped.
                    if(prefs==null) Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    else AppUtils.autoBackupSaves(applicationContext, prefs);
                } catch (Throwable ignored) {
                }
                break;
            default:
                try {
                    return (((SettingsActivity) context).getContentResolver().openInputStream((Uri)payload));
                } catch (FileNotFoundException e) {
                    // FileNotFoundException is checked but invoke() does not declare it; sneakyThrow
                    // rethrows the same exception unwrapped.
                    throw ContextTask.<RuntimeException>sneakyThrow(e);
                }
        }
        return Unit.INSTANCE;
    }

    // Rethrows a checked exception without declaring it.
    private static <X extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws X {
        throw (X) thrown;
    }
}
