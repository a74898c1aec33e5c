package B;

import java.util.WeakHashMap;

/**
 * The class-initialisation read HudTicker kind 0 keeps (R8 left `N_2.a`, a static WeakHashMap of
 * ViewCompat, read into an unused local).
 */
public final class N_2 {
    public static WeakHashMap a;
}
