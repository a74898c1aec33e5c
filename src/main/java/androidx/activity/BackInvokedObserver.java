package androidx.activity;

import android.app.Activity;
import android.os.Build;
import android.window.OnBackInvokedDispatcher;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * Stand-in for ComponentActivity's back-invoker observer (activity 1.6+): on ON_CREATE, from API 33,
 * back gestures go to the dispatcher. OnBackPressedDispatcher.setOnBackInvokedDispatcher is not in
 * activity 1.2.4, so the platform's OnBackInvokedDispatcher is called.
 */
public final class BackInvokedObserver implements LifecycleEventObserver {
    public final OnBackPressedDispatcher dispatcher;
    public final Activity activity;

    public BackInvokedObserver(OnBackPressedDispatcher dispatcher, Activity activity) {
        this.dispatcher = dispatcher;
        this.activity = activity;
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_CREATE && Build.VERSION.SDK_INT >= 33) {
            this.activity.getOnBackInvokedDispatcher().registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, this.dispatcher::onBackPressed);
        }
    }
}
