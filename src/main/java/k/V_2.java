package k;

/**
 * Stand-in for the appcompat widget whose runnable DispatchRunnable's default kind is (R8 emptied
 * its body): the type it casts to.
 */
public final class V_2 {
}
