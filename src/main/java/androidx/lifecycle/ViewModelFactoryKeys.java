package androidx.lifecycle;

/** Stand-in for AndroidViewModelFactory's CreationExtras key (lifecycle 2.5; not in 2.3.1). */
public final class ViewModelFactoryKeys {
    public static final Object APPLICATION_KEY = new Object();
}
