package r;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Stand-in for androidx.core.app.ActivityRecreator's statics (package-private in the library):
 * a the ActivityThread class, b its main-thread field, c the activity token field, d and e the
 * performStopActivity methods, f requestRelaunchActivity, g the main handler. The ActivityThread
 * members are not looked up here, so DispatchRunnable kind 5 falls back to a plain recreate.
 */
public final class c_2 {
    public static Class a;
    public static Field b;
    public static Field c;
    public static Method d;
    public static Method e;
    public static Method f;
    public static final Handler g = new Handler(Looper.getMainLooper());
}
