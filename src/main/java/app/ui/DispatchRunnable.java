/*
 * Runs one of six unrelated tasks, chosen by the kind value passed at construction, and each
 * branch casts target to its own type. The tasks are: a message dialog with one OK button on a
 * MainActivity, draining the pending runnable of a ReportFullyDrawnExecutor, a back press on a
 * dialog, loading emoji font metadata for a FontRequestMetadataLoader, delayed pause and stop
 * events for a ProcessLifecycleOwner, and recreating an Activity. The object keeps no mutable
 * state of its own. The emoji branch coordinates through the loader's lock and callback field, and
 * the lifecycle branch reads and writes the owner's counters and flags.
 */
package app.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Trace;

import androidx.activity.ReportFullyDrawnExecutor;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityRecreatorState;
import androidx.core.app.LifecycleCheckCallbacks;
import androidx.core.app.RecreatorTask;
import androidx.core.graphics.TypefaceCompat;
import androidx.core.graphics.TypefaceCompatUtil;
import androidx.core.os.TraceCompat;
import androidx.core.provider.FontsContractCompat;
import androidx.emoji2.text.FontRequestMetadataLoader;
import androidx.emoji2.text.MetadataRepo;
import androidx.emoji2.text.MetadataRepoLoaderCallback;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import kotlin.jvm.internal.Intrinsics;

import com.teltevo.recomp.MainActivity;
import com.teltevo.recomp.R;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;

/**
 * One runnable serves several unrelated tasks; kind picks the branch, and target must be of the
 * type that branch casts it to.
 */
public final class DispatchRunnable implements Runnable {
    /**
     * Values 0 to 5 each have their own branch in run; any other value falls to the default
     * branch.
     */
    public final int kind;
    /**
     * The runtime type of target has to match the cast in the chosen branch, otherwise run fails
     * with ClassCastException before doing any work.
     */
    public final Object target;

    public DispatchRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // The OK button has a null listener, so pressing it only dismisses the dialog.
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder((MainActivity) this.target);
                alertBuilder.setMessage(R.string.update_latest);
                alertBuilder.setPositiveButton(R.string.dialog_ok_numeric, null);
                alertBuilder.show();
                return;
            case 1:
                ReportFullyDrawnExecutor executor = (ReportFullyDrawnExecutor) this.target;
                Intrinsics.checkNotNullParameter(executor, "this$0");
                // The pending runnable runs at most once: it is cleared after it runs, so a second
                // dispatch finds null and returns. If it throws, the field is not cleared.
                Runnable runnable = executor.pendingRunnable;
                if (runnable != null) {
                    runnable.run();
                    executor.pendingRunnable = null;
                    return;
                }
                return;
            case 2:
                ((AlertDialog) this.target).onBackPressed();
                return;
            case 3:
                FontRequestMetadataLoader emojiLoader = (FontRequestMetadataLoader) this.target;
                // Loading stops early if callback was cleared before this task started.
                synchronized (emojiLoader.lock) {
                    if (emojiLoader.callback == null) {
                        return;
                    }
                }
                Throwable failure;
                try {
                    FontsContractCompat.FontInfo fontInfo = emojiLoader.retrieveFontInfo();
                    int resultCode = fontInfo.getResultCode();
                    if (resultCode == FontsContractCompat.Columns.RESULT_CODE_FONT_UNAVAILABLE) {
                        synchronized (emojiLoader.lock) {
                        }
                    }
                    // Any result other than RESULT_CODE_OK, including font-unavailable, becomes an
                    // exception here, which the catch below turns into an onFailed call.
                    if (resultCode != FontsContractCompat.Columns.RESULT_CODE_OK) {
                        throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
                    }
                    MetadataRepo metadataRepo;
                    try {
                        // The trace sections nest: buildTypeface is the outer one, with
                        // createFromFontInfo and MetadataRepo.create inside it. Each begin is
                        // matched by an endSection in a finally block, so an exception never
                        // leaves a section open.
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                        Context context = emojiLoader.context;
                        FontsContractCompat.FontInfo[] fonts = {fontInfo};
                        TraceCompat.beginSection("TypefaceCompat.createFromFontInfo");
                        Typeface typeface;
                        try {
                            typeface = TypefaceCompat.createFromFontInfo(context, null, fonts, Typeface.NORMAL);
                        } finally {
                            Trace.endSection();
                        }
                        // The font file at the result's URI is memory-mapped. MetadataRepo.create
                        // needs both this buffer and the typeface, so a null in either one is
                        // reported as a failure.
                        ByteBuffer buffer = TypefaceCompatUtil.mmap(emojiLoader.context, null, fontInfo.getUri());
                        if (buffer == null || typeface == null) {
                            throw new RuntimeException("Unable to open file.");
                        }
                        try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create");
                            metadataRepo = MetadataRepo.create(typeface, buffer);
                        } finally {
                            Trace.endSection();
                        }
                    } finally {
                        Trace.endSection();
                    }
                    // callback is read again under the lock because it may have been cleared while
                    // loading ran; a cleared callback means the result is dropped.
                    synchronized (emojiLoader.lock) {
                        MetadataRepoLoaderCallback callback = emojiLoader.callback;
                        if (callback != null) {
                            callback.onLoaded(metadataRepo);
                        }
                    }
                    // cleanUp() runs after both success and failure.
                    emojiLoader.cleanUp();
                    return;
                } catch (Throwable th) {
                    // A throwable from onLoaded is also caught here. In that case the callback
                    // then receives onFailed as well, and cleanUp runs only once, below.
                    failure = th;
                }
                // The failure path mirrors the success path: the callback is read again under the
                // lock, skipped if it was cleared, and cleanUp follows.
                synchronized (emojiLoader.lock) {
                    MetadataRepoLoaderCallback callback = emojiLoader.callback;
                    if (callback != null) {
                        callback.onFailed(failure);
                    }
                }
                emojiLoader.cleanUp();
                return;
            case 4:
                ProcessLifecycleOwner owner = (ProcessLifecycleOwner) this.target;
                Intrinsics.checkNotNullParameter(owner, "this$0");
                int resumedCounter = owner.resumedCounter;
                LifecycleRegistry lifecycleRegistry = owner.registry;
                // ON_STOP can follow only once pauseSent has been set here, so the two checks must stay in
                // this order.
                if (resumedCounter == 0) {
                    owner.pauseSent = true;
                    lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
                }
                // For example, with resumedCounter 0 and startedCounter 0 a single run sends
                // ON_PAUSE and then ON_STOP. With resumedCounter 1 neither event is sent unless
                // pauseSent was already true from an earlier run.
                if (owner.startedCounter == 0 && owner.pauseSent) {
                    lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
                    owner.stopSent = true;
                    return;
                }
                return;
            case 5:
                Activity activity = (Activity) this.target;
                // A finishing activity is left alone rather than recreated.
                if (activity.isFinishing()) {
                    return;
                }
                int sdk = Build.VERSION.SDK_INT;
                // On API 28 and above, the platform recreate is used directly.
                if (sdk >= 28) {
                    activity.recreate();
                    return;
                }
                // On API 26 and 27 the reflective path needs method requestRelaunchActivityMethod; without it, or without
                // fields performStopActivity2ParamsMethod and performStopActivity3ParamsMethod, plain recreate is used.
                boolean needsRelaunch = sdk == 26 || sdk == 27;
                Method method = ActivityRecreatorState.requestRelaunchActivityMethod;
                if ((!needsRelaunch || method != null) && (ActivityRecreatorState.performStopActivity2ParamsMethod != null || ActivityRecreatorState.performStopActivity3ParamsMethod != null)) {
                    try {
                        // The token and the main thread object are read reflectively from the
                        // activity. If either is null, control leaves these blocks and reaches the
                        // plain recreate at the end.
                        Object token = ActivityRecreatorState.tokenField.get(activity);
                        if (token != null) {
                            Object activityThread = ActivityRecreatorState.mainThreadField.get(activity);
                            if (activityThread != null) {
                                Application application = activity.getApplication();
                                // The lifecycle callbacks are registered before the relaunch. A
                                // kind 0 RecreatorTask carrying the token is posted first, and a
                                // kind 1 RecreatorTask with the application and callbacks is
                                // posted after the attempt, on both the success and failure paths.
                                LifecycleCheckCallbacks activityCallbacks = new LifecycleCheckCallbacks(activity);
                                application.registerActivityLifecycleCallbacks(activityCallbacks);
                                Handler handler = ActivityRecreatorState.mainHandler;
                                handler.post(new RecreatorTask(activityCallbacks, 0, token));
                                try {
                                    if (needsRelaunch) {
                                        // The thread object is the receiver and nine arguments
                                        // follow, starting with the token. The count and types
                                        // have to match the reflected method, or invoke throws.
                                        method.invoke(activityThread, token, null, null, 0, Boolean.FALSE, null, null, Boolean.FALSE, Boolean.FALSE);
                                    } else {
                                        activity.recreate();
                                    }
                                } catch (Throwable th2) {
                                    handler.post(new RecreatorTask(application, activityCallbacks, 1, false));
                                    // The rethrown error is caught by the outer catch, so a failed
                                    // attempt still ends in the plain recreate below. A recreate
                                    // that threw at the inner call is therefore tried a second
                                    // time.
                                    throw th2;
                                }
                                handler.post(new RecreatorTask(application, activityCallbacks, 1, false));
                                return;
                            }
                        }
                    } catch (Throwable unused) {
                        // any failure falls back to a plain recreate below
                    }
                }
                activity.recreate();
                return;
            default:
                // Has no effect other than throwing NullPointerException when target is null.
                this.target.getClass();
                return;
        }
    }
}
