package x;

/**
 * The class-initialisation read DispatchRunnable kind 3 keeps (R8 left `x.e_2.a`, a library
 * static, read into unused locals).
 */
public final class e_2 {
    public static int a;
}
