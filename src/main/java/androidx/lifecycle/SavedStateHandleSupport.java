package androidx.lifecycle;

/** Stand-in for SavedStateHandleSupport's CreationExtras keys (lifecycle 2.5; not in 2.3.1). */
public final class SavedStateHandleSupport {
    public static final Object SAVED_STATE_REGISTRY_OWNER_KEY = new Object();
    public static final Object VIEW_MODEL_STORE_OWNER_KEY = new Object();
    public static final Object DEFAULT_ARGS_KEY = new Object();
}
