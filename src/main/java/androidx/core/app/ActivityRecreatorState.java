package androidx.core.app;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Stand-in for androidx.core.app.ActivityRecreator's statics (package-private in the library).
 * The ActivityThread members are not looked up here, so DispatchRunnable kind 5 falls back to a
 * plain recreate.
 */
public final class ActivityRecreatorState {
    public static Class activityThreadClass;
    public static Field mainThreadField;
    public static Field tokenField;
    public static Method performStopActivity3ParamsMethod;
    public static Method performStopActivity2ParamsMethod;
    public static Method requestRelaunchActivityMethod;
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
}
