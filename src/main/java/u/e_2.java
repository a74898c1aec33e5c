package u;

/**
 * Stand-in for TypefaceCompat's private typeface implementation (sTypefaceCompatImpl), which
 * DispatchRunnable kind 3 reads as a.
 */
public final class e_2 {
    public static final c.a_2 a = new c.a_2();
}
