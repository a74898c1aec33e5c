package androidx.activity;

/**
 * The class-initialisation read UiTask kind 8 keeps (R8 left `n_2.s`, a static of ComponentActivity,
 * read into an unused local).
 */
public final class n_2 {
    public static int s;
}
