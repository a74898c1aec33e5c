package androidx.activity;

/**
 * Stand-in for the fallback of ComponentActivity's back dispatcher (activity 1.8): kind 1, the
 * only one used, hands the back press to the activity's own back handling.
 */
public final class BackPressedFallback implements Runnable {
    public final ComponentActivity activity;
    public final int kind;

    public BackPressedFallback(ComponentActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (this.kind == 1) {
            this.activity.onBackPressed();
        }
    }
}
