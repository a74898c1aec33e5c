package app.ui;

import host.CallbackHost;

import java.util.concurrent.CopyOnWriteArrayList;

public final class BackCallbackRegistry {
    /**
     * Copy-on-write, so the list can be iterated while callbacks are added or removed.
     */
    public final CopyOnWriteArrayList callbacks;
    public androidx.activity.y_2 callback;
    public int priority;
    public Object owner;
    public boolean enabled;

    /**
     * Host-owned registries start enabled with the given priority; fragment-owned ones start
     * disabled at priority 3.
     */
    public BackCallbackRegistry(CallbackHost owner, int priority) {
        this(true);
        this.priority = priority;
        this.owner = owner;
    }

    public BackCallbackRegistry(boolean enabled) {
        this.enabled = enabled;
        this.callbacks = new CopyOnWriteArrayList();
    }

    public BackCallbackRegistry(androidx.fragment.app.o_2 owner) {
        this(false);
        this.priority = 3;
        this.owner = owner;
    }
}
