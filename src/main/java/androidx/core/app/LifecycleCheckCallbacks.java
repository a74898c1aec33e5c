/*
 * Tracks one activity through the application's lifecycle callbacks and forgets it once that same
 * instance is destroyed; the other callbacks do nothing. RecreatorTask kind 0 stores the token
 * here and kind 1 unregisters these callbacks.
 */
package androidx.core.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Stand-in for ActivityRecreator.LifecycleCheckCallbacks (package-private in the library): watches
 * the activity being recreated; token is the one it is recreated under.
 */
public final class LifecycleCheckCallbacks implements Application.ActivityLifecycleCallbacks {
    public Object currentlyRecreatingToken;
    public Activity activity;

    public LifecycleCheckCallbacks(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // An identity test, because these callbacks fire for every activity of the application, so
        // only the instance given to the constructor clears the field.
        if (this.activity == activity) {
            this.activity = null;
        }
    }
}
