package androidx.lifecycle;

/**
 * Stand-in for SavedStateHandleSupport's CreationExtras keys (lifecycle 2.5; not in 2.3.1):
 * a the SavedStateRegistryOwner, b the ViewModelStoreOwner, c the default arguments.
 */
public final class E_2 {
    public static final Object a = new Object();
    public static final Object b = new Object();
    public static final Object c = new Object();
}
