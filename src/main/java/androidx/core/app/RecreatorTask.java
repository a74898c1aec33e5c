package androidx.core.app;

import android.app.Application;

/**
 * Stand-in for ActivityRecreator's posted steps (package-private in the library): kind 0 records
 * the token the callbacks watch, kind 1 unregisters the callbacks.
 */
public final class RecreatorTask implements Runnable {
    public final Object first;
    public final Object second;
    public final int kind;

    public RecreatorTask(Object callbacks, int kind, Object token) {
        this.first = callbacks;
        this.kind = kind;
        this.second = token;
    }

    public RecreatorTask(Object application, Object callbacks, int kind, boolean unused) {
        this.first = application;
        this.second = callbacks;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (this.kind == 0) {
            ((LifecycleCheckCallbacks) this.first).currentlyRecreatingToken = this.second;
        } else {
            ((Application) this.first).unregisterActivityLifecycleCallbacks((LifecycleCheckCallbacks) this.second);
        }
    }
}
