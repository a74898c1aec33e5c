package app.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Trace;

import androidx.appcompat.app.AlertDialog;
import androidx.core.os.TraceCompat;
import androidx.core.provider.FontsContractCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;

import kotlin.jvm.internal.Intrinsics;

import com.teltevo.recomp.MainActivity;

import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;

/**
 * One runnable serves several unrelated tasks; $r8$classId picks the branch, and f$0 must be of
 * the type that branch casts it to.
 */
public final class DispatchRunnable implements Runnable {
    public final /* synthetic */ int $r8$classId;
    public final /* synthetic */ Object f$0;

    public /* synthetic */ DispatchRunnable(int i, Object obj) {
        this.$r8$classId = i;
        this.f$0 = obj;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.$r8$classId) {
            case 0:
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder((MainActivity) this.f$0);
                alertBuilder.setMessage(2131558736);
                alertBuilder.setPositiveButton(2131558490, null);
                alertBuilder.show();
                return;
            case 1:
                androidx.activity.k_2 this$0 = (androidx.activity.k_2) this.f$0;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                // The pending runnable runs at most once; clearing it after the run makes later
                // calls do nothing.
                Runnable runnable = this$0.b;
                if (runnable != null) {
                    runnable.run();
                    this$0.b = null;
                    return;
                }
                return;
            case 2:
                ((AlertDialog) this.f$0).onBackPressed();
                return;
            case 3:
                androidx.emoji2.text.p_2 emojiLoader = (androidx.emoji2.text.p_2) this.f$0;
                // Loading stops early if h was cleared before this task started.
                synchronized (emojiLoader.d) {
                    if (emojiLoader.h == null) {
                        return;
                    }
                }
                Throwable failure;
                try {
                    FontsContractCompat.FontInfo fontInfo = emojiLoader.c();
                    int i2 = fontInfo.getResultCode();
                    if (i2 == 2) {
                        synchronized (emojiLoader.d) {
                        }
                    }
                    // Any status other than 0 is thrown and reported through the failure path
                    // below.
                    if (i2 != 0) {
                        throw new RuntimeException("fetchFonts result is not OK. (" + i2 + ")");
                    }
                    androidx.emoji2.text.s_2 metadataRepo;
                    try {
                        int i3 = x.e_2.a;
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                        Context context = emojiLoader.a;
                        FontsContractCompat.FontInfo[] fonts = {fontInfo};
                        c.a_2 typefaceImpl = u.e_2.a;
                        TraceCompat.beginSection("TypefaceCompat.createFromFontInfo");
                        Typeface buildTypeface;
                        // Each endSection sits in a finally so Trace sections stay balanced even
                        // when a step throws.
                        try {
                            buildTypeface = u.e_2.a.l(context, fonts, 0);
                        } finally {
                            Trace.endSection();
                        }
                        MappedByteBuffer buffer = c.a_2.x(emojiLoader.a, fontInfo.getUri());
                        // A missing buffer or typeface also ends up in the failure path.
                        if (buffer == null || buildTypeface == null) {
                            throw new RuntimeException("Unable to open file.");
                        }
                        try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create");
                            metadataRepo = new androidx.emoji2.text.s_2(buildTypeface, A.b_2.B(buffer));
                        } finally {
                            int i5 = x.e_2.a;
                            Trace.endSection();
                        }
                    } finally {
                        int i6 = x.e_2.a;
                        Trace.endSection();
                    }
                    // h is read again under the lock because it may have been cleared while
                    // loading ran; a cleared h means the result is dropped.
                    synchronized (emojiLoader.d) {
                        A.b_2 backgroundTasks = emojiLoader.h;
                        if (backgroundTasks != null) {
                            backgroundTasks.y(metadataRepo);
                        }
                    }
                    // b() runs after both success and failure.
                    emojiLoader.b();
                    return;
                } catch (Throwable th) {
                    failure = th;
                }
                synchronized (emojiLoader.d) {
                    A.b_2 backgroundTasks2 = emojiLoader.h;
                    if (backgroundTasks2 != null) {
                        backgroundTasks2.x(failure);
                    }
                }
                emojiLoader.b();
                return;
            case 4:
                androidx.lifecycle.y_2 this$02 = (androidx.lifecycle.y_2) this.f$0;
                Intrinsics.checkNotNullParameter(this$02, "this$0");
                int i7 = this$02.b;
                LifecycleRegistry lifecycleRegistry = this$02.f;
                // ON_STOP can follow only once c has been set here, so the two checks must stay in
                // this order.
                if (i7 == 0) {
                    this$02.c = true;
                    lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
                }
                if (this$02.a == 0 && this$02.c) {
                    lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
                    this$02.d = true;
                    return;
                }
                return;
            case 5:
                Activity activity = (Activity) this.f$0;
                if (activity.isFinishing()) {
                    return;
                }
                int i8 = Build.VERSION.SDK_INT;
                Class recreatorClass = r.c_2.a;
                // API 28 and later recreate directly; older levels try the reflective path first.
                if (i8 >= 28) {
                    activity.recreate();
                    return;
                }
                // On API 26 and 27 the reflective path needs method f; without it, or without
                // fields e and d, plain recreate is used.
                boolean z = i8 == 26 || i8 == 27;
                Method method = r.c_2.f;
                if ((!z || method != null) && (r.c_2.e != null || r.c_2.d != null)) {
                    try {
                        Object obj = r.c_2.c.get(activity);
                        if (obj != null) {
                            Object obj2 = r.c_2.b.get(activity);
                            if (obj2 != null) {
                                Application application = activity.getApplication();
                                r.b_2 activityCallbacks = new r.b_2(activity);
                                // Callbacks are registered before the recreate and a removal task
                                // is posted on both the normal and the thrown path.
                                application.registerActivityLifecycleCallbacks(activityCallbacks);
                                Handler handler = r.c_2.g;
                                handler.post(new r.a_2(activityCallbacks, 0, obj));
                                try {
                                    if (z) {
                                        method.invoke(obj2, obj, null, null, 0, Boolean.FALSE, null, null, Boolean.FALSE, Boolean.FALSE);
                                    } else {
                                        activity.recreate();
                                    }
                                } catch (Throwable th2) {
                                    handler.post(new r.a_2(application, activityCallbacks, 1, false));
                                    throw th2;
                                }
                                handler.post(new r.a_2(application, activityCallbacks, 1, false));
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
                ((k.V_2) this.f$0).getClass();
                return;
        }
    }
}
