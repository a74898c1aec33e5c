package androidx.lifecycle;

/**
 * Stand-in for AndroidViewModelFactory's CreationExtras key (lifecycle 2.5; not in 2.3.1):
 * a the Application.
 */
public final class J_2 {
    public static final Object a = new Object();
}
