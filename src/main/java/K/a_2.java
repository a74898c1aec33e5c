package K;

/** Stand-in for lifecycle 2.5's CreationExtras.Empty (not in 2.3.1). */
public final class a_2 extends b_2 {
    public static final a_2 b = new a_2();
}
