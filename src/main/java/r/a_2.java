package r;

import android.app.Application;

/**
 * Stand-in for ActivityRecreator's posted steps (package-private in the library): kind 0 records
 * the token the callbacks watch, kind 1 unregisters the callbacks.
 */
public final class a_2 implements Runnable {
    public final Object first;
    public final Object second;
    public final int kind;

    public a_2(Object callbacks, int kind, Object token) {
        this.first = callbacks;
        this.kind = kind;
        this.second = token;
    }

    public a_2(Object application, Object callbacks, int kind, boolean unused) {
        this.first = application;
        this.second = callbacks;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (this.kind == 0) {
            ((b_2) this.first).currentlyRecreatingToken = this.second;
        } else {
            ((Application) this.first).unregisterActivityLifecycleCallbacks((b_2) this.second);
        }
    }
}
