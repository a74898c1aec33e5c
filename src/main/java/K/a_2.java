package K;

/** Stand-in for lifecycle 2.5's CreationExtras.Empty (not in 2.3.1). */
public final class a_2 extends app.extras.CreationExtras {
    public static final a_2 b = new a_2();
}
